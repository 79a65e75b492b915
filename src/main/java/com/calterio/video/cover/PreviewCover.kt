/*
 * Full-size preview image shown over the player while it is idle or has completed, faded out once
 * the player is prepared. On attach it loads imageUrl and becomes visible only in those two
 * states. It also resets the alpha to 1 so that an earlier fade does not leave it transparent.
 * PLAYER_PREPARED runs a 300 ms fade to alpha 0 and hides the cover when the fade stops. The image
 * view is built in onCreateCoverView, with a placeholder stretched to fit and the loaded image
 * center-cropped.
 */
package com.calterio.video.cover

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.facebook.drawee.drawable.ScalingUtils
import com.calterio.video.R
import com.calterio.video.event.EventCode
import com.calterio.video.player.MVideoPlayer
import com.calterio.video.receiver.BaseCover
import com.calterio.video.viewanimator.AnimationListener
import com.calterio.video.viewanimator.ViewAnimator
import com.calterio.web.image.WebImageView

class PreviewCover(context: Context?, var imageUrl:String?) : BaseCover(context) {

    private var imageView: WebImageView? = null

    override fun onCoverAttachedToWindow() {
        super.onCoverAttachedToWindow()
        imageView?.setImageUrl(imageUrl)
        setCoverVisibility(if (isNotPlayingState()) View.VISIBLE else View.GONE)
        imageView?.alpha = 1.0f
    }

    private fun isNotPlayingState(): Boolean {
        // A null state getter gives a null state, which counts as playing, so the cover stays
        // hidden.
        val state = playerStateGetter?.state
        return state == MVideoPlayer.STATE_PLAYBACK_COMPLETE || state == MVideoPlayer.STATE_IDLE
    }

    private fun hideVideoCover() {
        // Skips the fade when the image view is already gone.
        if (imageView != null && imageView!!.visibility == View.GONE) {
            return
        }
        ViewAnimator.animate(imageView)
            .alpha(0.0f)
            .duration(300)
            .onStop(object:AnimationListener.Stop{
                override fun onStop() {
                    // The cover is hidden only after the fade ends, so the image fades out instead
                    // of vanishing at once.
                    setCoverVisibility(View.GONE)
                }
            })
            .start()
    }

    override fun onPlayerEvent(eventCode: Int, bundle: Bundle?) {
        // PLAYER_PREPARED starts the fade-out.
        if (eventCode == EventCode.PLAYER_PREPARED) {
            hideVideoCover()
        }
    }

    override fun onErrorEvent(eventCode: Int, bundle: Bundle?) {
    }

    override fun getLayoutparams(): ViewGroup.LayoutParams {
        val lp = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        lp.gravity = Gravity.CENTER
        return lp
    }

    override fun onCreateCoverView(context: Context?): View {
        imageView = WebImageView(context)
        // The placeholder is stretched to fill the view, while the loaded image is center-cropped.
        imageView!!.setPlaceHolderImage(R.drawable.img_video_default_placeholder, ScalingUtils.ScaleType.FIT_XY)
        imageView!!.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
        return imageView!!
    }

    override fun getCoverLevel(): Int {
        return 0
    }
}
