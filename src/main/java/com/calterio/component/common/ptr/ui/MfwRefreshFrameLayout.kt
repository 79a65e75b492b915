/*
 * Extends a pull-to-refresh frame layout with a preset built-in header, a refresh callback and
 * double-tap detection. Each constructor first configures the header and the refresh handler, then
 * sets up the vibrator and a gesture detector. Every touch passes through dispatchTouchEvent,
 * which feeds the detector before normal dispatch, so a double tap reaches doubleClickListener
 * through onDoubleClick. Pulling starts a refresh only while enablePull2Refresh is true, and the
 * start is forwarded to onRefreshListener. setCustomHeader can swap the built-in header for any
 * PtrUIHandler that is also a View.
 */
package com.calterio.component.common.ptr.ui

import android.content.Context
import android.os.Vibrator
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.GestureDetectorCompat
import com.calterio.component.common.ptr.PtrDefaultHandler
import com.calterio.component.common.ptr.PtrFrameLayout
import com.calterio.component.common.ptr.PtrUIHandler
import com.calterio.log.MfwLog

class MfwRefreshFrameLayout : PtrFrameLayout, HeaderAnimationListener {

    private var header: MRecyclerHeader? = null
    private var customHeader: PtrUIHandler? = null
    /**
     * Read on every pull attempt by the handler's checkCanDoRefresh, so changing it later enables
     * or blocks refresh without reinstalling the handler.
     */
    var enablePull2Refresh = true
    /**
     * Receives Unit each time the parent layout begins a refresh.
     */
    var onRefreshListener: ((Unit) -> Unit)? = null
    var mGestureDetector: GestureDetectorCompat? = null
    var doubleClickListener:OnDoubleClickListener? = null
    private var vibrator: Vibrator? = null


    constructor(context: Context?) : super(context) {
        initRecyclerHeader()
        initConstructor(context)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initRecyclerHeader()
        initConstructor(context)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initRecyclerHeader()
        initConstructor(context)
    }

    private fun initConstructor(context: Context?) {
        vibrator = context?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // The base gesture listener does nothing, so only the double-tap listener set next has any
        // effect.
        mGestureDetector = GestureDetectorCompat(context, object : GestureDetector.SimpleOnGestureListener(){})
        mGestureDetector?.setOnDoubleTapListener(object :GestureDetector.OnDoubleTapListener {
            override fun onDoubleTap(e: MotionEvent?): Boolean {
                onDoubleClick()
                // Returning false leaves the event unconsumed, and dispatchTouchEvent ignores the
                // detector's result anyway.
                return false
            }

            override fun onDoubleTapEvent(e: MotionEvent?): Boolean {
               return false
            }

            override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
               return false
            }
        })
    }

    private fun initRecyclerHeader() {
        setDurationToClose(200)
        setKeepHeaderWhenRefresh(true)
        setPullToRefresh(false)
        setRatioOfHeaderHeightToRefresh(1.0f)
        setResistance(1.2f)
        setLoadingMinTime(500)
        durationToClose = 600
        header = MRecyclerHeader(context)
        header?.layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MRecyclerHeader.HEADER_HEIGHT)
        header?.setHeaderAnimationListener(this)
        // The built-in header serves as both the displayed header view and a UI handler, so it
        // also gets pull-state callbacks.
        header?.let { headerView = it }
        addPtrUIHandler(header)
        disableWhenHorizontalMove(true)
        // Property initializers run before this constructor body, so this copies the initial true
        // value once, and later changes to enablePull2Refresh are seen only through
        // checkCanDoRefresh.
        isEnableRefresh = enablePull2Refresh
        ptrHandler = object : PtrDefaultHandler() {
            override fun checkCanDoRefresh(frame: PtrFrameLayout?, view: View, header: View?): Boolean {
                return enablePull2Refresh
            }

            override fun onRefreshBegin(frame: PtrFrameLayout) {
                if (MfwLog.ALLOW_DEBUG) {
                    MfwLog.d("MfwRefreshFrameLayout", "onRefreshBegin")
                }
                onRefreshListener?.invoke(Unit)
            }
        }
    }

    /**
     * Accepts only a PtrUIHandler that is also a View, and any other handler is ignored so the
     * built-in header stays. Otherwise the custom view becomes the header with wrap-content height
     * and replaces the built-in header in the handler list.
     */
    fun setCustomHeader(custom: PtrUIHandler) {
        if (custom is View) {
            custom.run {
                (this as View).layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                headerView = this as View
                this@MfwRefreshFrameLayout.removePtrUIHandler(header)
                addPtrUIHandler(custom)
            }
        }
    }

    override fun animationLoadingPrepare() {

    }

    override fun animationLoadingComplete() {

    }

    override fun autoRefresh() {
        // Posting queues the base auto-refresh behind work already pending on the UI thread
        // instead of running it inside the caller.
        post { super.autoRefresh() }
    }

    override fun headerBackgroundColorChange(color: String?) {
    }

    fun setHeadBackgroundColor(color: Int) {
        header?.setBackgroundColor(color)
    }

    override fun headerPositionChange(headerPos: Int, deltaY: Int, isHeader: Boolean) {

    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.run {
            when (action) {
                MotionEvent.ACTION_MOVE -> {
                    if (MfwLog.ALLOW_DEBUG) {
                        MfwLog.d("MfwRefreshFrameLayout", "ACTION_MOVE")
                    }
                }
            }
        }
        // Always reports the event as consumed, so once a gesture reaches this layout its later
        // events keep coming here.
        return true
    }

    override fun dispatchTouchEvent(e: MotionEvent?): Boolean {
       e?.let {
           // Runs before normal dispatch, so double taps are seen even when a child consumes the
           // touches, and the detector's result does not change what is returned.
           mGestureDetector?.onTouchEvent(it)
       }
        return super.dispatchTouchEvent(e)
    }

    fun onDoubleClick(){
        doubleClickListener?.onDoubleClick()
    }
    interface OnDoubleClickListener{
        /**
         * The empty default body lets implementers skip overriding it.
         */
        fun onDoubleClick() {}
    }

}
