/*
 * A React Native-hosted Android view that wraps a VideoDetailPlayLogic player and relays the
 * player's events to JS through a VideoCallback and to TeenagerModeManager for play-time tracking.
 * Props and commands from JS arrive as setters and commands here, which forward flags, sources and
 * play/pause/stop calls to the logic object. Loading a source through setUrl, playWithUrl or
 * playWithVideoId also registers one BaseVideoListener, which turns player event codes into
 * callback calls and timer starts and stops. Full-screen changes from JS and from the player take
 * the same path through onFullScreenChanged. Detaching or host destroy stops the timer and
 * destroys the logic, and setReactContext must run before then because onHostDestroy dereferences
 * the context with !!.
 */
package com.velmetia.video.business.video

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.util.Size
import android.widget.FrameLayout
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.ReactContext
import com.velmetia.video.MainApplication
import com.velmetia.video.business.teenager.TeenagerModeManager
import com.velmetia.video.jump.JumpUtils
import com.velmetia.video.jump.RouterExtraKey
import com.velmetia.video.modules.VelmeTiaTeenagerModeEvent
import com.velmetia.video.utils.StatusBarUtils
import com.velmetia.video.utils.WindowConfigUtils
import com.calterio.video.entity.DataSource
import com.calterio.video.event.BaseVideoListener
import com.calterio.video.event.EventCode
import com.calterio.video.event.EventKey
import com.calterio.video.player.MVideoPlayer

/**
 * A FrameLayout that the player logic attaches its player into via initDataSource(this, …). As a
 * LifecycleEventListener it gets host events, and onHostDestroy removes it again.
 */
class VideoPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttrs: Int = 0
) : FrameLayout(context, attrs, defStyleAttrs), LifecycleEventListener {

    /**
     * Used only to check that the current activity is this view's context and to unregister the
     * lifecycle listener.
     */
    private var mReactContext: ReactContext? = null

    /**
     * Built eagerly from the view's context. Every call goes through ?., so a null here turns the
     * methods into no-ops.
     */
    private var videoDetailPlayLogic: VideoDetailPlayLogic? = VideoDetailPlayLogic(context)

    /**
     * With no callback set, events still update the teenager-mode timer but nothing reaches JS.
     */
    private var callBack: VideoCallback? = null

    fun setReactContext(reactContext: ReactContext) {
        mReactContext = reactContext
    }

    fun setVideoListener(callBack: VideoCallback) {
        this.callBack = callBack
    }

    fun shouldAutoPlay(isAutoPlay: Boolean) {
        // The flag is stored first so that autoPlayWaitingSource sees the new value.
        videoDetailPlayLogic?.autoPlay = isAutoPlay
        autoPlayWaitingSource()
    }

    fun setPlayUnderWwan(isMobileEnable: Boolean) {
        videoDetailPlayLogic?.playMobile = isMobileEnable
        autoPlayWaitingSource()
    }

    /**
     * RN sets props in no fixed order: a URL set before shouldAutoPlay, or refused off Wi-Fi
     * before shouldPlayUnderWWAN, plays once they allow it, while its source has not started
     * (state 1).
     */
    private fun autoPlayWaitingSource() {
        // Example: setUrl runs with autoplay off, so the source stays in STATE_INITIALIZED. A
        // later shouldAutoPlay(true) meets both conditions and calls play(). A source that is
        // already playing or paused is not restarted.
        if (videoDetailPlayLogic?.autoPlay == true && videoDetailPlayLogic?.state == MVideoPlayer.STATE_INITIALIZED) {
            play()
        }
    }

    fun setMuted(isMuted: Boolean) {
        videoDetailPlayLogic?.isMuted = isMuted
    }

    fun getPlayInBackground() {
        videoDetailPlayLogic?.playInBackground
    }

    fun getIsPlaying(): Boolean? {
        return videoDetailPlayLogic?.isPlaying
    }

    fun getVideoId(): String? {
        return videoDetailPlayLogic?.videoId
    }

    fun setFullScreen(isFullScreen: Boolean) {
        changeScreenDisplay(isFullScreen)
    }

    fun getFullScreen(): Boolean? {
        return videoDetailPlayLogic?.fullScreen
    }

    /**
     * Stores the URL and prepares the data source without passing one explicitly. It starts
     * playback when autoplay is on (set now or later: autoPlayWaitingSource).
     */
    fun setUrl(url: String) {
        videoDetailPlayLogic?.videoUrl = url
        videoDetailPlayLogic?.initDataSource(this, null)
        registerListener()

        // Uses only the autoplay flag. A source that the logic refuses off Wi-Fi is retried by
        // setPlayUnderWwan through autoPlayWaitingSource.
        if(videoDetailPlayLogic?.autoPlay == true) {
            play()
        }
    }

    fun getResolution(): Size? {
        return videoDetailPlayLogic?.resolution
    }

    fun playWithUrl(url: String) {
        // Unlike setUrl, the URL goes into an explicit DataSource, and playback starts whatever
        // the autoplay flag is.
        val data = DataSource()
        data.data = url
        videoDetailPlayLogic?.initDataSource(this, data)
        registerListener()
        play()
    }

    fun playWithVideoId(videoID: String) {
        val data = DataSource()
        // toLong() throws NumberFormatException for a non-numeric id, before the data source is
        // touched.
        data.id = videoID.toLong()
        videoDetailPlayLogic?.initDataSource(this, data)
        registerListener()
        play()
    }

    /**
     * Set once the listener is added, so a later URL or id does not add a second one (and send
     * every event twice).
     */
    private var listenerRegistered = false

    fun registerListener() {
        // Adds the listener once. The callbacks reach the activity by casting context, so this
        // view must be created with an Activity context.
        if (listenerRegistered) return
        listenerRegistered = true
        videoDetailPlayLogic?.addBaseVideoListener(object : BaseVideoListener() {
            override fun fullScreenChanged(isFullScreen: Boolean) {
                onFullScreenChanged(isFullScreen)
            }

            override fun onVideoSizeChanged(width: Int, height: Int) {
                if (callBack != null) {
                    callBack?.onDidChangedVideoResolution()
                }
            }

            // Each error code maps to the same onVideoError. The code and bundle are not passed
            // on.
            override fun onErrorEvent(eventCode: Int, bundle: Bundle?) {
                if (callBack != null) {
                    callBack?.onVideoError()
                }
            }

            override fun onPlayEnd() {
                //如果全屏，退出全屏
                if (videoDetailPlayLogic?.isFullScreen == true) {
                    videoDetailPlayLogic?.onBackPressed()
                }
            }

            // event codes are defined by the video player library
            override fun onPlayerEvent(eventCode: Int, bundle: Bundle?) {
                // PLAYER_PREPARED and PLAYER_RESUME start the teenager timer. PLAYER_PAUSE,
                // PLAYER_PLAY_COMPLETE and -99052 stop it, and -99052 is handled exactly like
                // PLAYER_PLAY_COMPLETE.
                when (eventCode) {
                    EventCode.PLAYER_PREPARED -> {
                        if (callBack != null) {
                            callBack?.onVideoStartToLoad()
                        }
                        // checkTeenagerAvailable has side effects: when use is not allowed it
                        // stops the timer and may open the verification screen, so a prepare can
                        // bring up that screen.
                        if (checkTeenagerAvailable()) {
                            TeenagerModeManager.getInstance().onVideoStart()
                        }
                    }
                    EventCode.PLAYER_BUFFERING_START -> {
                        if (callBack != null) {
                            callBack?.onVideoBuffer()
                        }
                    }
                    EventCode.PLAYER_BUFFERING_END -> {
                        if (callBack != null) {
                            callBack?.onVideoDidLoad()
                        }
                    }
                    EventCode.PLAYER_PLAY_COMPLETE -> {
                        if (callBack != null) {
                            callBack?.onVideoPlayToEnd()
                        }
                        if (checkTeenagerAvailable()) {
                            TeenagerModeManager.getInstance().onVideoStop()
                        }
                    }
                    -99052 -> {
                        if (callBack != null) {
                            callBack?.onVideoPlayToEnd()
                        }
                        if (checkTeenagerAvailable()) {
                            TeenagerModeManager.getInstance().onVideoStop()
                        }
                    }
                    EventCode.PLAYER_TIMER_UPDATE -> {
                        // The position comes from INT_ARG1, or 0 without a bundle. Only a changed
                        // value ticks the timer. Example: updates 5, 5, 6 starting from 0 call
                        // onVideoTimer twice, for 5 and then for 6.
                        val currentPosition = bundle?.getInt(EventKey.INT_ARG1) ?: 0
                        if (currentPosition != this@VideoPlayerView.currentPosition) {
                            this@VideoPlayerView.currentPosition = currentPosition
                            if (checkTeenagerAvailable()) {
                                TeenagerModeManager.getInstance().onVideoTimer()
                            }
                        }
                    }
                    EventCode.PLAYER_SCREEN_WILL_CHANGE -> {
                        if (callBack != null) {
                            callBack?.onWillChangeScreenDisplay()
                        }
                    }
                    -99056 -> {
                        if (callBack != null) {
                            callBack?.onVideoInterrupted()
                        }
                    }
                    EventCode.PLAYER_PLAY -> {
                        if (callBack != null) {
                            callBack?.onVideoPlay()
                        }
                    }
                    EventCode.PLAYER_RESUME -> {
                        if (checkTeenagerAvailable()) {
                            TeenagerModeManager.getInstance().onVideoStart()
                        }
                    }
                    EventCode.PLAYER_PAUSE -> {
                        if (callBack != null) {
                            callBack?.onVideoPaused()
                        }
                        if (checkTeenagerAvailable()) {
                            TeenagerModeManager.getInstance().onVideoStop()
                        }
                    }
                }
            }

        })
    }

    private fun onFullScreenChanged(isFullScreen: Boolean) {
        // Runs the window, the status bar, the player move and then the callback. Full screen gets
        // a dark status bar (light false), and the normal display a light one.
        WindowConfigUtils.showWindowFullScreen(isFullScreen, context as Activity)
        if (isFullScreen) {
            StatusBarUtils.setLightStatusBar(context as Activity, false)
        } else {
            StatusBarUtils.setLightStatusBar(context as Activity, true)
        }
        // The window is reconfigured before the player is moved into or out of full screen.
        videoDetailPlayLogic?.changeVerticalFullScreen(isFullScreen)
        if (callBack != null) {
            callBack?.onDidChangedScreenDisplay()
        }
    }

    /**
     * A change JS asks for (isFullScreen prop, fullScreen/originScreen commands) goes the way of
     * the player's own full-screen button: the will-change event, then the window, the status
     * bar, the move and the did-change event. Asking for the current display, or before a source
     * has put the player in this view, changes nothing.
     */
    private fun changeScreenDisplay(isFullScreen: Boolean) {
        if (videoDetailPlayLogic?.isContainerAttached() != true) return
        // A null state counts as not full screen, so originScreen with an unknown state returns
        // early.
        if ((videoDetailPlayLogic?.isFullScreen ?: false) == isFullScreen) return
        callBack?.onWillChangeScreenDisplay()
        onFullScreenChanged(isFullScreen)
    }

    /**
     * 青少年模式判断是否可用
     */
    private fun checkTeenagerAvailable(): Boolean {
        // Both flags are read before timing is stopped. showVerify stops the verification screen
        // and the JS appear event from being sent twice while the screen is already open.
        val available = TeenagerModeManager.getInstance().isUsingAvailable
        val showVerify = TeenagerModeManager.getInstance().isShowVerify
        if (!available) {
            //开始弹窗前暂停计时
            TeenagerModeManager.getInstance().onVideoStop()
            if (!showVerify) {
                // 验证窗口未拉起进行拉起
                JumpUtils.jumpTeenagerPassword(context, RouterExtraKey.TeenagerKey.STATUS_VERIFY)
                VelmeTiaTeenagerModeEvent.sendAppearEvent(MainApplication.getReactContext())
            }
        }
        return available
    }

    /**
     * The last position seen by PLAYER_TIMER_UPDATE, starting at 0. Only the assignment in the
     * timer branch changes it, so it carries over when a new source is loaded.
     */
    private var currentPosition = 0

    /**
     * play / resume 播放
     * pause 暂停播放
     * stop 停止播放
     */
    fun play() {
        // These four commands pass straight through to the logic object, which decides what each
        // does in the current player state.
        videoDetailPlayLogic?.startPlay()
    }

    fun pause() {
        videoDetailPlayLogic?.pausePlay()
    }

    fun resume() {
        videoDetailPlayLogic?.resume()
    }

    fun stop() {
        videoDetailPlayLogic?.stopPlay()
    }

    /**
     * animated is what JS passes; the change is not animated.
     */
    fun fullScreen(animated: Boolean) {
        changeScreenDisplay(true)
    }

    fun originScreen(animated: Boolean) {
        changeScreenDisplay(false)
    }

    override fun onDetachedFromWindow() {
        // Detaching from the window runs the same teardown as host destroy.
        super.onDetachedFromWindow()
        onHostDestroy()
    }

    override fun onHostResume() {
        val activity = mReactContext?.currentActivity
        if (activity == null || activity != context) return
    }

    override fun onHostPause() {
    }

    override fun onHostDestroy() {
        // Teardown runs only when the current activity is this view's own. If another activity is
        // current, nothing is released.
        val activity = mReactContext!!.currentActivity
        if (activity == null || activity != context) return
        // The timer is stopped before the player is destroyed. The listener is then removed so
        // that later host events no longer reach this view.
        TeenagerModeManager.getInstance().onVideoStop()
        videoDetailPlayLogic?.destroy()
        mReactContext!!.removeLifecycleEventListener(this)
    }
}
