/*
 * Sets up a detail-page player on top of AbsAssistPlayLogic. initDataSource copies the flag
 * properties into the shared groupValue, hands the source to initData and then sets fit-parent
 * scaling. The list receiver group adds loading, controller, error, network, completion and mute
 * covers, and full-screen mode reuses that group when it exists. startPlay, pausePlay and stopPlay
 * forward to the base class, and changeVerticalFullScreen switches between the full-screen and
 * list attachments.
 */
package com.velmetia.video.business.video

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Size
import android.view.ViewGroup
import com.calterio.video.assist.AbsAssistPlayLogic
import com.calterio.video.cover.BottomMuteCover
import com.calterio.video.cover.CompleteCover
import com.calterio.video.cover.ControllerCover
import com.calterio.video.cover.ErrorCover
import com.calterio.video.cover.LoadingCover
import com.calterio.video.cover.NetworkChangeReceiver
import com.calterio.video.entity.DataSource
import com.calterio.video.receiver.ReceiverGroup
import com.calterio.video.render.AspectRatio

/**
 * Player logic for the video detail page, configured through videoUrl, autoPlay, playMobile and
 * isMuted before initDataSource; playMobile also applies when changed later.
 */
class VideoDetailPlayLogic(context: Context) : AbsAssistPlayLogic<VideoDetailModel>(context) {
    var videoUrl: String? = null
    var autoPlay: Boolean? = null
    var playMobile: Boolean? = null
        set(value) {
            field = value
            // play() reads the group value, so a change applies to the source already set too.
            groupValue.putBoolean("mobile_play_enabled", value ?: false)
        }
    var isMuted: Boolean? = null

    init {
        // A source with only a video id gets its URL from the API.
        setDataProvider(VideoInfoDataProvider(context))
    }

    fun initDataSource(userContainer: ViewGroup, dataSource: DataSource? = null) {
        var dataSource = dataSource
        // Without a given source, a new one is made, and it carries videoUrl as its data only when
        // videoUrl is non-empty.
        if (dataSource == null) {
            dataSource = DataSource()
            if (videoUrl != null && !TextUtils.isEmpty(videoUrl)) {
                dataSource!!.data = videoUrl
            }
        }
        // Written again here because the playMobile setter only runs on assignment; an unset flag
        // becomes false, and so do unset autoPlay and isMuted.
        groupValue.putBoolean("mobile_play_enabled", playMobile?:false)
        groupValue.putBoolean("auto_play", autoPlay?:false)
        groupValue.putBoolean("sound_muted", isMuted?:false)
        initData(userContainer, dataSource, false)
        // After initData, which creates relationAssist on the first source.
        relationAssist?.setAspectRatio(AspectRatio.AspectRatio_FIT_PARENT)
    }

    override fun getListReceiverGroup(): ReceiverGroup {
        // All covers are built on the same groupValue that initDataSource fills.
        val receiverGroup = ReceiverGroup(groupValue)
        receiverGroup.addReceiver("loading_cover", LoadingCover(context))
        receiverGroup.addReceiver("controller_cover", ControllerCover(context))
        receiverGroup.addReceiver("error_cover", ErrorCover(context))
        receiverGroup.addReceiver("network_change", NetworkChangeReceiver(context))
        receiverGroup.addReceiver("complete_cover", CompleteCover(context))
        receiverGroup.addReceiver("bottom_mute", BottomMuteCover(context))
        return receiverGroup
    }

    val videoId: String
        get() = ""

    val resolution: Size
        get() {
            // Falls back to 0 when relationAssist or its player is missing, so before
            // initDataSource this gives a 0 by 0 size.
            val w = if (relationAssist?.player?.getVideoWidth() != null) relationAssist?.player?.getVideoWidth() else 0
            val h = if (relationAssist?.player?.getVideoHeight() != null) relationAssist?.player?.getVideoHeight() else 0
            return Size(w ?: 0, h ?: 0)
        }

    fun startPlay() {
        play(false)
    }

    var playInBackground: Boolean
        get() = isInPlaybackState
        set(isPlayBackground) {

        }

    fun pausePlay() {
        pause()
    }

    fun stopPlay() {
        stop()
    }

    val fullScreen: Boolean
        get() = isFullScreen

    override fun getFSReceiverGroup(): ReceiverGroup {
        // Full screen uses the list group's covers when that group exists, otherwise a new group
        // on the same groupValue.
        return listRG ?: ReceiverGroup(groupValue)
    }

    override fun findActivityRoot(): ViewGroup? {
        // Gives null when the context is not an Activity.
        val activity = context as? Activity
        return activity?.findViewById(android.R.id.content)
    }

    override fun attachList() {
        super.attachList()
        // Gestures stay on in list mode, while the super container's scroll gesture is turned off.
        setGestureEnable(true)
        relationAssist?.superContainer?.setGestureScrollEnable(false)
    }

    fun changeVerticalFullScreen(isFullScreen: Boolean) {
        if (isFullScreen) {
            attachFullscreen()
        } else {
            attachList()
        }
    }
}
