/*
 * Finds the first visible item position of a RecyclerView layout manager, and stores and reads a
 * video's ids in a DataSource's extra map under fixed keys; setVideoBaseInfo writes that map and
 * getVideoBaseInfo reads it back into a VideoBaseInfo.
 */
package com.calterio.video.utils

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.calterio.video.entity.DataSource
import com.calterio.video.entity.VideoBaseInfo

/**
 * Map keys shared by setVideoBaseInfo and getVideoBaseInfo, so both sides must use the same
 * constants.
 */
const val VID = "video_id"
const val BID = "business_id"
const val POSID = "pos_id"
const val PRMID = "prm_id"
const val SHOWID = "show_id"
const val AID = "album_id"


/**
 * 获取recyclerview当前第一个可见的item的position
 */
fun RecyclerView.LayoutManager.tryFindFirstVisiblePosition(): Int {
    // Layout managers of any other type keep this value and return NO_POSITION.
    var visibleItemPosition: Int = RecyclerView.NO_POSITION
    if (this is LinearLayoutManager) {
        visibleItemPosition = this.findFirstVisibleItemPosition()
    } else if (this is StaggeredGridLayoutManager) {
        val firstVisibleItemPositions = this.findFirstVisibleItemPositions(IntArray(this.spanCount))
        // Each span reports its own first visible position and the smallest wins, e.g. spans at
        // [5, 3] give 3; an empty array gives null, which falls back to NO_POSITION.
        visibleItemPosition = firstVisibleItemPositions.min() ?: RecyclerView.NO_POSITION
    }
    return visibleItemPosition;
}

/**
 * @param vid 视频id
 * @param bid 视频统计id
 * @param albumId 专辑id
 * @param posId 广告流商业信息 唯一id
 * @param prmId 广告流商业信息 聚合id
 * @param showId 广告监播链接
 */
fun DataSource.setVideoBaseInfo(vid: String? = null, bid: String? = null,
                                albumId: String? = null, posId: String? = null,
                                prmId: String? = null, showId: String? = null) {
    // Replaces the whole extra map on each call, so ids not passed are stored as null rather than
    // kept.
    this.extra = hashMapOf<String, String?>(VID to vid,
                                            BID to bid,
                                            POSID to posId,
                                            PRMID to prmId,
                                            AID to albumId,
                                            SHOWID to showId)
}

/**
 * Arguments follow the order vid, bid, albumId, posId, prmId, showId; when extra is null every
 * field is null.
 */
fun DataSource.getVideoBaseInfo(): VideoBaseInfo = VideoBaseInfo(this.extra?.get(VID), this.extra?.get(BID),
                                                                  this.extra?.get(AID), this.extra?.get(POSID),
                                                                  this.extra?.get(PRMID), this.extra?.get(SHOWID))
