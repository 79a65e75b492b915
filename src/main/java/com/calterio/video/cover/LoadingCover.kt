/*
 * Shows a centred 90x90 progress spinner while the player is buffering or seeking, and hides it
 * otherwise. On bind it matches the player's current buffering state, but only if the player is in
 * an active state. After that, player events switch it: end events hide it, start events show it
 * unless the player is paused, and any error hides it.
 */
package com.calterio.video.cover

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

import com.calterio.video.event.EventCode
import com.calterio.video.player.MVideoPlayer
import com.calterio.video.receiver.BaseCover
import com.calterio.video.receiver.PlayerStateGetter

/**
 * 播放器loading视图
 */
class LoadingCover(context: Context) : BaseCover(context) {

    override fun onReceiverBind() {
        super.onReceiverBind()
        // With no state getter, or in an inactive state, the spinner keeps its initial hidden
        // state.
        var playerStateGetter = this.playerStateGetter
        if (playerStateGetter != null && isInPlaybackState(playerStateGetter)) {
            setLoadingState(playerStateGetter.isBuffering)
        }
    }

    /**
     * Returns false for the end, error, idle, initialized and stopped states, and true for every
     * other state.
     */
    private fun isInPlaybackState(playerStateGetter: PlayerStateGetter): Boolean {
        val state = playerStateGetter.state
        return state != MVideoPlayer.STATE_END
                && state != MVideoPlayer.STATE_ERROR
                && state != MVideoPlayer.STATE_IDLE
                && state != MVideoPlayer.STATE_INITIALIZED
                && state != MVideoPlayer.STATE_STOPPED
    }

    override fun onPlayerEvent(eventCode: Int, bundle: Bundle?) {
        when (eventCode) {

            // 结束loading的事件
            -99052,
            -99015,
            EventCode.PLAYER_SEEK_COMPLETE,
            EventCode.PLAYER_BUFFERING_END,
            EventCode.PLAYER_STOP -> setLoadingState(false)

            // 非暂停状态下显示loading的事件
            -99050,
            EventCode.PLAYER_SEEK_TO,
            EventCode.PLAYER_BUFFERING_START,
            -99004 -> if (playerStateGetter != null && playerStateGetter!!.state != MVideoPlayer.STATE_PAUSED) {
                // A paused player keeps the spinner hidden even on seek or buffering start, so it
                // does not show over a still frame.
                setLoadingState(true)
            }
            else -> {
            }
        }
    }

    override fun onErrorEvent(eventCode: Int, bundle: Bundle?) {
        setLoadingState(false)
    }

    /**
     * Starts hidden; only setLoadingState makes it visible.
     */
    override fun onCreateCoverView(context: Context): View? {
        // 默认loading视图
        val loadingView = ProgressBar(context)
        loadingView.visibility = View.GONE
        return loadingView
    }

    private fun setLoadingState(show: Boolean) {
        // Visibility is set on the whole cover, not only on the progress bar.
        setCoverVisibility(if (show) View.VISIBLE else View.GONE)
    }

    override fun getCoverLevel(): Int {
        return 0
    }

    override fun getLayoutparams(): ViewGroup.LayoutParams? {
        // FrameLayout sizes are in pixels, so the spinner is 90x90 px, centred in the player.
        val lp = FrameLayout.LayoutParams(90, 90)
        lp.gravity = Gravity.CENTER
        return lp
    }
}
