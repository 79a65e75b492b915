/*
 * Tracks playback timing for one MVideoPlayer from its player, receiver and error events. It keeps
 * buffer start time, load duration, last pause time, last play position, seek start and end
 * positions, and a random id for the current playback period. The player, error and receiver
 * handlers do nothing until videoBaseInfo is set. The id is replaced on replay requests and on two
 * raw player event codes, and getVideoPeriodPid returns whichever id is current. formatErrorMsg
 * flattens a playback exception into one text line.
 */
package com.calterio.velmetia.video.statics

import android.os.Bundle
import android.util.Log
import com.google.android.exoplayer2.ExoPlaybackException
import com.calterio.video.entity.VideoBaseInfo
import com.calterio.video.event.BaseVideoListener
import com.calterio.video.event.EventCode
import com.calterio.video.event.EventKey
import com.calterio.video.player.MVideoPlayer
import java.util.UUID

class BaseVideoEventListener(val videoPlayer: MVideoPlayer) : BaseVideoListener() {

    /**
     * Read from the player each time it is used, so it reflects the moment of the event rather
     * than a stored value.
     */
    private val position: Long
        get() = videoPlayer.currentPosition

    private val duration: Long
        get() = videoPlayer.duration

    private var bufferStartTime = 0L
    private var lastPauseTime = 0L
    private var lastPlayTime = 0L

    var videoBaseInfo: VideoBaseInfo? = null

    private var seekStartTime = 0L
    private var seekEndTime = 0L

    /**
     * Replaced by resetPid, so each playback period gets its own random id.
     */
    private var pid: String = UUID.randomUUID().toString()

    /**
     * Milliseconds from bufferStartTime to the event that ends loading. For example, a data source
     * set at 1000 ms and prepared at 1350 ms gives 350.
     */
    private var loadDuration = 0L

    override fun onPlayerEvent(eventCode: Int, bundle: Bundle?) {
        if (videoBaseInfo == null) return
        when (eventCode) {
            -99058 -> {
                resetPid()
            }

            // 播放开始
            -99057 -> {
                lastPlayTime = position
            }

            EventCode.PLAYER_PREPARED -> {
                // 缓冲时长
                loadDuration = System.currentTimeMillis() - bufferStartTime
            }

            // 缓冲结束
            EventCode.PLAYER_BUFFERING_END -> {
                // Only measured while playing. This matches the start branch below, so both ends
                // of a stall come from the same playing state.
                if (videoPlayer.isPlaying) {
                    // 缓冲时长
                    loadDuration = System.currentTimeMillis() - bufferStartTime
                }
            }

            // 缓冲开始
            EventCode.PLAYER_BUFFERING_START -> {
                if (videoPlayer.isPlaying) {
                    bufferStartTime = System.currentTimeMillis()
                }
            }

            // 暂停
            EventCode.PLAYER_PAUSE -> {
                lastPauseTime = System.currentTimeMillis()
            }

            // Starts the clock that PLAYER_PREPARED reads to compute the initial load time.
            EventCode.PLAYER_DATA_SOURCE_SET -> {
                bufferStartTime = System.currentTimeMillis()
            }

            -99000 -> {
                resetPid()
            }
            else -> {}
        }
    }

    override fun onErrorEvent(eventCode: Int, bundle: Bundle?) {
        if (videoBaseInfo == null) return
        // A missing bundle or a non-ExoPlaybackException payload passes null to formatErrorMsg.
        val serializable = bundle?.getSerializable(EventKey.SERIALIZABLE_DATA)
        formatErrorMsg((serializable as? ExoPlaybackException))
    }

    private fun resetPid() {
        pid = UUID.randomUUID().toString()
    }

    override fun onReceiverEvent(eventCode: Int, bundle: Bundle?) {
        if (videoBaseInfo == null) return
        when (eventCode) {
            EventCode.REQUEST_SEEK -> {
                // Falls back to the current position only when the bundle itself is null. A bundle
                // without the key yields 0 from getInt, not null.
                seekEndTime = bundle?.getInt(EventKey.INT_DATA)?.toLong() ?: position
            }
            EventCode.REQUEST_SEEK_START -> {
                // 记录开始seek的位置
                seekStartTime = position
            }
            // 隐藏/显示 底部和头部
            EventCode.RECEIVER_CONTROLLER_SHOWN -> {
                // A missing bundle is treated as code 0.
                val keyCode = bundle?.getInt(EventKey.INT_DATA) ?: 0
                if (keyCode == 212) return
            }
            EventCode.REQUEST_REPLAY -> {
                resetPid()
            }
            else -> {
            }
        }
    }

    fun getVideoPeriodPid(): String {
        return pid
    }

    /**
     * The type, the cause's message and the cause's own cause's message are appended in that
     * order. Each message keeps the default text when its exception is absent, and becomes empty
     * when the exception exists but has no message.
     */
    private fun formatErrorMsg(error: ExoPlaybackException?): String {
        return StringBuilder().run {
            append("ExoPlaybackException.type = ")
            append(error?.type)

            val cause = error?.cause
            var causeMessage = "未知错误"
            var causeCauseMessage = "未知错误"
            if (cause != null) {
                causeMessage = cause.message ?: ""
                if (cause.cause != null) {
                    causeCauseMessage = cause.cause?.message ?: ""
                }
            }
            append(" ExoPlaybackException.cause = ")
            append(causeMessage)

            append(" ExoPlaybackException.cause.cause = ")
            append(causeCauseMessage)

            var traceString: String = Log.getStackTraceString(error)
            // Long traces are cut to their first 1000 characters. For example, a 2500-character
            // trace keeps only characters 0 to 999.
            if (traceString.length >= 1000) {
                traceString = traceString.substring(0, 1000)
            }
            append(" trace = ")
            append(traceString)
            toString()
        }
    }
}
