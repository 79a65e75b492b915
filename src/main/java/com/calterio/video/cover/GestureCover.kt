/*
 * Turns drags over the player into seeking, volume changes or window brightness changes, and shows
 * a panel with the current value while the drag lasts. onDown resets the per-gesture flags and
 * samples the music stream volume. The first onScroll of a gesture fixes its kind, horizontal or
 * vertical, and its side, and every later scroll reuses that choice. Each scroll measures the
 * whole drag from the start point as a fraction of the view size, so the change is applied to a
 * baseline captured once per gesture rather than added up step by step. onEndGesture clears those
 * baselines, hides the panel and, if a seek happened, requests the seek end.
 */
package com.calterio.video.cover

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.calterio.video.R
import com.calterio.video.event.BundlePool
import com.calterio.video.event.EventKey
import com.calterio.video.receiver.BaseCover
import com.calterio.video.touch.OnTouchGestureListener
import com.calterio.video.utils.StringUtils

class GestureCover(context: Context) : BaseCover(context), OnTouchGestureListener {

    /**
     * Views of the value panel, looked up in onReceiverBind; they stay null until then, hence the
     * safe calls.
     */
    private var settingContainer: View? = null
    private var settingTv: TextView? = null
    private var settingIcon: ImageView? = null
    private var settingProgressTv: TextView? = null
    //是否开启手势控制
    private var gestureEnable = true
    //音量处理
    private lateinit var audioManager: AudioManager
    /**
     * Upper bound of the music stream volume, read once at bind time; used to clamp the volume and
     * to scale drags to it.
     */
    private var mMaxVolume = 0
    /**
     * Volume at the start of the current gesture; the volume drag offset is added to this value.
     */
    private var volume = 0
    /**
     * Brightness baseline for the current gesture; -1 means it has not been read yet.
     */
    private var brightness = -1f
    /**
     * Playback position at the start of a horizontal drag, in ms; -1 means it has not been read
     * yet.
     */
    private var currentPosition = -1
    /**
     * 触屏快进后播放时，最大播放进度 单位 ms
     */
    var delayMax = DEF_DELAY_MAX
    /**
     * 快进属性
     */
    private var newPosition = 0
    //是否是左右滑动
    private var horizontalSlide = false
    //是否是右边上下滑动
    private var rightVerticalSlide = false
    //手势是否滑动了进度条
    private var mHorizontalSlide = false
    /**
     * Set by onDown and cleared by the first scroll, so the drag's kind and side are decided only
     * once per gesture.
     */
    private var firstTouch = false

    /**
     * The audio manager is lateinit and is set only here, so the volume methods and onDown must
     * not run before the cover is bound.
     */
    override fun onReceiverBind() {
        super.onReceiverBind()
        settingContainer = findViewById<View>(R.id.settingContainer)
        settingTv = findViewById<TextView>(R.id.settingTv)
        settingIcon = findViewById<ImageView>(R.id.settingIcon)
        settingProgressTv = findViewById<TextView>(R.id.settingProgressTv)
        initAudioManager(context)
    }

    override fun onPlayerEvent(eventCode: Int, bundle: Bundle?) {}

    override fun onErrorEvent(eventCode: Int, bundle: Bundle?) {}

    override fun onDown(event: MotionEvent?) {
        mHorizontalSlide = false
        firstTouch = true
        volume = getVolume()
    }

    override fun onSingleTapUp(event: MotionEvent?) {}

    override fun onSingleTapConfirmed(event: MotionEvent?) {}

    override fun onDoubleTap(event: MotionEvent?) {
    }

    override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float,
                          distanceY: Float) {
        if (!gestureEnable) {
            return
        }
        val startX = e1.x
        val slideYSize = e1.y - e2.y
        val slideXSize = startX - e2.x
        // Width and height are the denominators for every drag fraction, and the cover is laid out
        // to fill the player.
        val maxX = view!!.width
        val maxY = view!!.height
        if (firstTouch) {
            // Decided from the first scroll event's deltas; a tie counts as horizontal.
            horizontalSlide = Math.abs(distanceX) >= Math.abs(distanceY)
            // A start point on the right half controls the volume; one on the left half controls
            // brightness.
            rightVerticalSlide = startX > maxX * 0.5f//右边
            firstTouch = false//只记录第一次滑动状态
        }
        if (horizontalSlide) {
            // Example: with a width of 1000, a drag from x=600 to x=850 gives slideXSize -250, so
            // the percent is 0.25.
            onHorizontalSlide(-slideXSize / maxX)
        } else {
            // A vertical drag longer than the whole view height is ignored.
            if (Math.abs(slideYSize) > maxY) {
                return
            }
            if (rightVerticalSlide) {
                // Doubled, so a drag over half the height covers the full range; a 125 px upward
                // drag on a 500 px view gives 0.5.
                onRightVerticalSlide(slideYSize / maxY * 2)
            } else {
                onLeftVerticalSlide(slideYSize / maxY * 2)
            }
        }
    }

    /**
     * The reset values make the next gesture read fresh baselines for brightness and position.
     */
    override fun onEndGesture() {
        volume = -1 //手势中止
        brightness = -1f
        currentPosition = -1
        hideSettingContainer()
        newPosition = 0
        if (mHorizontalSlide) {
            requestGestureSeekEnd()
        }
        mHorizontalSlide = false
    }

    /**
     * The cover fills the player, so touches anywhere on it are handled.
     */
    override fun getLayoutparams(): ViewGroup.LayoutParams {
        return FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onCreateCoverView(context: Context?): View {
        return View.inflate(context, R.layout.gesture_cover, null)
    }

    private fun initAudioManager(context: Context) {
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        mMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
    }

    /**
     * Negative readings are treated as 0.
     */
    private fun getVolume(): Int {
        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        if (volume < 0) {
            volume = 0
        }
        return volume
    }

    private fun getDuration(): Int {
        val playerStateGetter = playerStateGetter
        return if (playerStateGetter == null) {
            0
        } else {
            playerStateGetter.duration
        }
    }

    private fun getCurrentPosition(): Int {
        val playerStateGetter = playerStateGetter
        return if (playerStateGetter == null) {
            0
        } else {
            playerStateGetter.currentPosition
        }
    }

    private fun onRightVerticalSlide(percent: Float) {
        mHorizontalSlide = false
        // Example: with mMaxVolume 15, a baseline of 4 and a percent of 0.5, the change is 7 (7.5
        // truncated), which gives 11. The result is clamped to the range 0 to mMaxVolume.
        var v = (mMaxVolume * percent).toInt() + volume
        if (v > mMaxVolume) {
            v = mMaxVolume
        } else if (v < 0) {
            v = 0
        }
        // Flags of 0 mean no system volume UI is shown.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, v, 0)
        showSettingContainer()
        settingTv?.text = "音量"
        // At 0 the muted icon is shown; at any other level the sound-on icon is shown.
        if (v == 0) {
            settingIcon?.setImageResource(R.drawable.icon_volumeclose_xl)
        } else {
            settingIcon?.setImageResource(R.drawable.icon_volumeopen_xl)
        }
        settingProgressTv?.text = StringUtils.percentFormat(
            1f * v / mMaxVolume)
    }

    /**
     * 亮度
     */
    private fun onLeftVerticalSlide(percent: Float) {
        mHorizontalSlide = false
        // Brightness is changed only when the context is an Activity; otherwise the drag does
        // nothing.
        val activity = context
        if (activity is Activity) {
            if (brightness < 0) {
                brightness = activity.window.attributes.screenBrightness
                // A value of 0 or less, including the negative "follow system" value, is replaced
                // by 0.5 as the starting point.
                if (brightness <= 0.00f) {
                    brightness = 0.50f
                } else if (brightness < 0.01f) {
                    brightness = 0.01f
                }
            }
            val wl = activity.window.attributes
            // Example: a baseline of 0.5 and a percent of 0.3 give 0.8. The result is then kept
            // between 0.01 and 1.0.
            wl.screenBrightness = brightness + percent
            if (wl.screenBrightness > 1.0f) {
                wl.screenBrightness = 1.0f
            } else if (wl.screenBrightness < 0.01f) {
                wl.screenBrightness = 0.01f
            }
            // The changed attributes must be assigned back to the window to take effect.
            activity.window.attributes = wl
            showSettingContainer()
            settingTv?.text = "亮度"
            settingIcon?.setImageResource(R.drawable.icon_brightness_xl)
            settingProgressTv?.text = StringUtils.percentFormat(wl.screenBrightness)
        }
    }

    /**
     * 进度
     */
    private fun onHorizontalSlide(percent: Float) {
        val duration = getDuration()
        val cp = getCurrentPosition()
        // Seeking is skipped when the duration is unknown or when playback sits exactly at the
        // end.
        if (duration <= 0) {
            return
        }
        if (cp == duration) {
            return
        }
        // Marks that a seek was requested, so onEndGesture sends the seek end.
        mHorizontalSlide = true
        if (currentPosition == -1) {
            currentPosition = getCurrentPosition()
        }
        /**
         * 视频偏移量
         */
        val seek = (delayMax * percent).toInt()
        // Example: a start of 30000 ms and a percent of -0.5 give a seek of -5000 with the default
        // delayMax, so the new position is 25000. It is then kept between 0 and the duration.
        newPosition = currentPosition + seek
        newPosition = Math.min(newPosition, duration)
        /**
         * newPosition若超出边界则矫正
         */
        if (newPosition > duration) {
            newPosition = duration
        } else if (newPosition <= 0) {
            newPosition = 0
        }
        // Each scroll sends the seek target computed from the gesture's start position.
        gestureSeek(newPosition)
    }

    private fun gestureSeek(position: Int) {
        var bundle = BundlePool.obtain()
        // The position in ms is passed under the INT_DATA key.
        bundle.putInt(EventKey.INT_DATA, position)
        requestGestureSeek(bundle)
    }

    private fun showSettingContainer() {
        settingContainer?.visibility = View.VISIBLE
    }

    private fun hideSettingContainer() {
        settingContainer?.visibility = View.GONE
    }

    /**
     * DEF_DELAY_MAX is 10 s in ms; a drag across the full width shifts the position by delayMax
     * ms.
     */
    companion object {
        /**
         * 触屏快进后播放时，最大播放进度
         */
        private val DEF_DELAY_MAX = (10 * 1000).toLong()
    }
}
