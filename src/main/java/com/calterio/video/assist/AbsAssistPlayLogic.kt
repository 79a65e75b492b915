/*
 * Wraps a RelationAssist player so one video view can move between a caller-supplied list
 * container and a fullscreen container added to the Activity root. initData creates the assist,
 * attaches the container with a receiver group picked by the fullscreen flag, and stores the data
 * source. play must come after initData, because it does nothing while relationAssist or
 * dataSource is null. Orientation changes call attachFullscreen or attachList, which reuse cached
 * receiver groups and reapply gesture and corner settings. A lifecycle observer pauses on ON_PAUSE
 * and resumes on ON_RESUME only if it made that pause.
 */
package com.calterio.video.assist

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.calterio.velmetia.video.statics.BaseVideoEventListener
import com.calterio.video.R
import com.calterio.video.entity.DataSource
import com.calterio.video.entity.VideoBaseInfo
import com.calterio.video.event.BaseVideoListener
import com.calterio.video.event.EventCode
import com.calterio.video.provider.IDataProvider
import com.calterio.video.receiver.GroupValue
import com.calterio.video.receiver.ReceiverGroup
import com.calterio.video.receivergroup.ReceiverGroupManager
import com.calterio.video.utils.NetWorkUtil
import com.calterio.video.utils.videoBaseInfo

/**
 * 对视频的播放 流程做业务层封装
 * 统一 全屏和非全屏的容器供用户使用
 *
 */


abstract class AbsAssistPlayLogic<T>(val context: Context) {
    /**
     * Created lazily in initRelationAssist; until then every forwarding method does nothing and
     * the getters return false or 0.
     */
    protected var relationAssist: RelationAssist? = null
    /**
     * Both groups are built on the first attach in their mode and then reused for every later
     * switch.
     */
    protected var listRG: ReceiverGroup? = null
    protected var fsRG: ReceiverGroup? = null
    var videoBean: T? = null
    private var dataSource: DataSource? = null
    private var videoBaseInfo: VideoBaseInfo? = null
    private var baseVideoEventListener: BaseVideoEventListener? = null
    protected val groupValue = GroupValue()
    /**
     * Set only when the observer itself paused playback, so ON_RESUME never restarts a video the
     * user paused.
     */
    private var autoPause = false
    private var dataProvider: IDataProvider? = null

    /**
     * Remembered by initData so attachList can move the video back into the list container after
     * fullscreen.
     */
    private var holderContainer: ViewGroup? = null
    /**
     * A value of 0 means attachList applies no rounded shape.
     */
    private var roundedRadius = 0.0f

    private var enableAutoPlayResume: Boolean = true

    init {
        registerLifeCycle()
    }

    /**
     * Kept here so an assist created after setVideoContainerBackground still receives the color.
     */
    private var backgroundColor = Color.BLACK
    private fun initRelationAssist() {

        // An existing assist is reused, but the provider, handler and color are reapplied on each
        // initData call.
        if (relationAssist == null) {
            relationAssist = RelationAssist(context)
        }
        with(relationAssist) {
            this?.setDataProvider(dataProvider)
            this?.setEventAssistHandler(mInternalEventAssistHandler)
            this?.superContainer?.setBackgroundColor(backgroundColor)
        }
    }


    fun setVideoContainerBackground(@ColorInt color: Int) {
        this.backgroundColor = color
        // If no assist exists yet, the color is applied later in initRelationAssist.
        relationAssist?.superContainer?.setBackgroundColor(color)
    }

    private fun registerLifeCycle() {
        // Only LifecycleOwner contexts get automatic pause and resume; for any other context the
        // caller must call pause and resume.
        if (context is LifecycleOwner) {
            context.lifecycle.addObserver(object : LifecycleObserver {
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                fun onDestroy() {
                }

                @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
                fun onResume() {
                    // Example: video playing at ON_PAUSE gives pause() and autoPause=true, then
                    // ON_RESUME resumes and clears it. If the user had paused, isPlaying is false
                    // at ON_PAUSE, so nothing resumes.
                    if (autoPause && enableAutoPlayResume) {
                        resume()
                        autoPause = false
                    }
                }

                @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                fun onPause() {
                    if (isPlaying && enableAutoPlayResume) {
                        pause()
                        autoPause = true
                    }
                }
            })
        }
    }

    /**
     * 设置 自动播放 自动resume的功能
     */
    fun setAutoPlayResume(enableAutoPlayResume: Boolean) {
        this.enableAutoPlayResume = enableAutoPlayResume
    }

    /**
     * Uses equals on T; with no bean set, a null argument counts as the same source.
     */
    fun isSameSource(videoBean: T?) = videoBean == this.videoBean

    /**
     * The container counts as attached only while the super container has a parent view.
     */
    fun isContainerAttached() = if (relationAssist == null) {
        false
    } else relationAssist?.superContainer?.parent != null


    private fun attachUserContainer(userContainer: ViewGroup, isFullscreen: Boolean) {
        // Both getters return non-null groups, so after initReceiverGroup the rg value is set.
        val rg = initReceiverGroup(isFullscreen)
        with(relationAssist) {
            this?.setReceiverGroup(rg!!)
            this?.attachContainer(userContainer)
        }
    }


    private fun initDataSource(dataSource: DataSource?) {
        // A null data source leaves the previous source, info and listener as they were.
        dataSource?.let {
            this.dataSource = dataSource
            videoBaseInfo = dataSource.videoBaseInfo
            initEventListener(it)
            relationAssist?.setDataSource(it)
        }
    }

    /**
     * 建议用 initData 方法初始化更友好
     */
    @Deprecated("请使用 initData() 并在合适的时候 调用play")
    fun play(userContainer: ViewGroup, dataSource: DataSource?, fullScreen: Boolean = false) {
        initData(userContainer, dataSource, fullScreen)
        play(false)
    }
    fun initData(userContainer: ViewGroup, dataSource: DataSource?, fullScreen: Boolean = false){
        // The assist must exist before the container is attached and before setDataSource runs in
        // initDataSource.
        initRelationAssist()
        attachUserContainer(userContainer, fullScreen)
        holderContainer = userContainer
        initDataSource(dataSource)
    }
    /**
     * Playback starts only if no error is shown and either mobile playback is allowed or the
     * device is on Wi-Fi.
     */
    fun play(updateRender: Boolean? = false) {
        relationAssist?.let {
            val value = relationAssist?.receiverGroup?.groupValue
            if (null != value && value.getBoolean("error_show")) {
                return
            }
            // Example: mobile_play_enabled=true plays on any network; false or absent on a
            // cellular connection returns without playing.
            if (null != value && value.getBoolean("mobile_play_enabled")) {
            } else if (!NetWorkUtil.isWifiState()) {
                return
            }
            // Does nothing until initData has stored a non-null data source.
            dataSource?.let { relationAssist!!.play(updateRender ?: false) }
        }
    }

    private fun initReceiverGroup(isFullscreen: Boolean): ReceiverGroup? {
        return if (isFullscreen) {
            if (null == fsRG) {
                fsRG = getFSReceiverGroup()
            }
            fsRG
        } else {
            if (null == listRG) {
                listRG = getListReceiverGroup()
            }
            listRG
        }
    }

    private fun initEventListener(dataSource: DataSource) {
        // Built once from the player. If the player is null at this point, creation is retried
        // with the next data source.
        if (null == baseVideoEventListener) {
            relationAssist?.player?.let {
                baseVideoEventListener = BaseVideoEventListener(it)
            }
        }
        baseVideoEventListener?.let {
            // The shared listener is pointed at the current source's info before each playback.
            it.videoBaseInfo = dataSource.videoBaseInfo
            // Offered again on each data source; addBaseVideoListener skips a listener it has.
            addBaseVideoListener(it)
        }
    }


    fun getVideoPeriodPid(): String? {
      return baseVideoEventListener?.getVideoPeriodPid()
    }

    open fun attachFullscreen() {
        // When the context is not an Activity, the root is null and the player stays where it is.
        val root = findActivityRoot()
        root?.run {
            val fsContainer = addContainerToRoot(this)
            attachUserContainer(fsContainer, true)
            // Fullscreen drops any rounded shape and turns gestures on; attachList does the
            // reverse.
            relationAssist?.clearShapeStyle()
            setGestureEnable(true)
        }
    }

    open fun attachList() {
        // Before initData there is no holder container, so this does nothing.
        holderContainer?.run {
            attachUserContainer(this, false)
            // The shape is reapplied because attachFullscreen cleared it.
            if(roundedRadius != 0.0f)relationAssist?.setRoundRectShape(roundedRadius)
            setGestureEnable(false)

        }
    }

    abstract fun getListReceiverGroup(): ReceiverGroup
    fun setDataProvider(dataProvider: IDataProvider) {
        this.dataProvider = dataProvider
        relationAssist?.setDataProvider(dataProvider)
    }

    val isFullScreen: Boolean
        get() = if (relationAssist == null) {
            false
        } else relationAssist!!.isFullScreen

    //use it at activity onBack func
    fun onBackPressed(): Boolean {
        // Returns false when there is no assist, so the Activity handles back itself.
        return relationAssist?.onBackPressed() ?: false
    }

    val isInPlaybackState: Boolean
        get() {
            return relationAssist?.isInPlaybackState ?: false
        }

    val isPlaying: Boolean
        get() {
            return relationAssist?.isPlaying ?: false
        }


    val state: Int
        get() {
            // Returns 0 before the assist exists.
            return relationAssist?.state ?: 0
        }

    fun replay(msc: Int) {
        relationAssist?.rePlay(msc)
    }

    fun replay() {
        // Restarts from position 0.
        relationAssist?.rePlay(0)
    }

    fun pause() {
        relationAssist?.pause()
    }

    fun resume() {
        relationAssist?.resume()
    }

    fun stop() {
        relationAssist?.stop()

    }

    fun close() {
        relationAssist?.close()

    }

    fun detachSuperContainer() {
        relationAssist?.detachSuperContainer()
    }

    fun destroy() {
        relationAssist?.destroy()
    }

    fun setVolume(volume: Float) {
        relationAssist?.setVolume(volume)
    }

    fun setSpeed(speed: Float) {
        relationAssist?.setSpeed(speed)
    }

    val currentPosition: Int
        get() {
            return relationAssist?.currentPosition ?: 0
        }
    val duration: Int
        get() {
            return relationAssist?.duration ?: 0
        }

    fun addBaseVideoListener(listener: BaseVideoListener) {
        relationAssist?.addBaseVideoListener(listener)
    }

    fun setRoundRadius(radius: Float) {
        // Stored as well as applied, so attachList can restore it after fullscreen.
        roundedRadius = radius
        relationAssist?.setRoundRectShape(radius)
    }

    /**
     * 查找Activity 的根View
     */
    open fun findActivityRoot(): ViewGroup? {
        // Takes the first child of the Activity's content view, not the content view itself.
        return (context as? Activity)?.run {
            val rootView = findViewById<ViewGroup>(android.R.id.content)
            rootView?.getChildAt(0) as? ViewGroup
        }
    }

    /**
     * 在 根view 里面添加一个播放器容器 专门用来全屏播放的时候用
     */
    protected fun addContainerToRoot(root: ViewGroup): ViewGroup {
        // Reuses a container that already has this id, so repeated fullscreen switches do not
        // stack new containers.
        var fsContainer = root.findViewById<ViewGroup?>(VIDEO_CONTAINER)
        return fsContainer ?: FrameLayout(context).apply {
            id = VIDEO_CONTAINER
            root.addView(this, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        }
    }

    /**
     * 全屏播放使用的 ReceiverGroup
     * fs: full screen
     */
    open fun getFSReceiverGroup(): ReceiverGroup {
        return ReceiverGroupManager.getFSReceiverGroup(context, groupValue)
    }

    open fun onConfigurationChanged(newConfig: Configuration) {
        newConfig.let {
            // Orientations other than landscape and portrait leave the player where it is.
            if (it.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.attachFullscreen()
            } else if (it.orientation == Configuration.ORIENTATION_PORTRAIT) {
                this.attachList()
            }
        }
    }

    fun setGestureEnable(enabled: Boolean) {
        relationAssist?.superContainer?.setGestureEnable(enabled)
    }

    fun changeVisibility(key: String, index: Int, visibility: Int) {
        relationAssist?.changeVisibility(key, index, visibility)
    }

    companion object {
        val VIDEO_CONTAINER = R.id.fs_video_container
    }

    private val mInternalEventAssistHandler: OnAssistPlayEventHandler =
        object : OnAssistPlayEventHandler() {

            // Receivers can send REQUEST_STOP to stop playback; every event first goes to the base
            // handler.
            override fun onAssistHandle(assistPlay: AssistPlay, eventCode: Int, bundle: Bundle?) {
                super.onAssistHandle(assistPlay, eventCode, bundle)
                when (eventCode) {
                    EventCode.REQUEST_STOP -> stop()
                }
            }
        }

}
