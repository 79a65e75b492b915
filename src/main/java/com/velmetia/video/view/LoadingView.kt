/*
 * Shows a looping Lottie loading animation in a PopupWindow centred over an activity's decor view,
 * through one shared instance. show builds the popup and animation view only when none exists,
 * then starts the animation and displays it. dismiss tears everything down only for the activity
 * that last called show. After that, the next show rebuilds from scratch.
 */
package com.velmetia.video.view

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieCompositionFactory
import com.velmetia.video.R

import kotlin.LazyThreadSafetyMode

class LoadingView {

    private var mPopupWindow: PopupWindow? = null
    private var mAnimationView: LottieAnimationView? = null
    private var mActivity: Activity? = null

    /**
     * 展示页面
     */
    fun show(context: Activity, isOperatorBlock: Boolean) {
        // Skips showing when the activity is finishing or has no window focus, so mActivity is not
        // changed either.
        if (context.isFinishing || !context.hasWindowFocus()) return
        mActivity = context
        if (mPopupWindow == null) {
            val loadingView = initLottieView(context)
            // isOperatorBlock only takes effect when the popup is created, so a reused popup keeps
            // its earlier full-screen or wrap-content size until dismiss clears it.
            mPopupWindow = if (isOperatorBlock) {
                PopupWindow(loadingView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            } else {
                PopupWindow(loadingView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }
        showAnimation(context)
        mPopupWindow?.showAtLocation(context.window.decorView, Gravity.CENTER, 0, 0)
    }

    /**
     * 初始化页面
     */
    private fun initLottieView(context: Activity): View {
        val loadingView = LayoutInflater.from(context).inflate(R.layout.view_loading, null)
        val animationView = loadingView.findViewById<LottieAnimationView>(R.id.animationView)
        this.mAnimationView = animationView
        return loadingView
    }

    private fun showAnimation(context: Activity) {
        mAnimationView?.run {
            //设置资源动画
            imageAssetsFolder = "images"
            setAnimation(ANIMATION_NAME)
            loop(true)
            // The composition is loaded from the asset asynchronously, and playback starts only in
            // the listener once it has arrived.
            LottieCompositionFactory.fromAsset(context, ANIMATION_NAME).apply {
                addListener { result ->
                    this@run.setComposition(result)
                    playAnimation()
                }
            }
        }
    }

    /**
     * 关闭页面
     */
    fun dismiss(context: Activity) {
        // A call from any other activity is ignored, so one screen cannot close a loader shown by
        // another.
        if (context == mActivity) {
            mPopupWindow?.dismiss()
            mAnimationView?.cancelAnimation()
            // Clearing these references makes the next show inflate a new view and popup.
            mAnimationView = null
            mPopupWindow = null
            mActivity = null
        }
    }

    companion object {
        private const val ANIMATION_NAME = "loading.json"
        /**
         * Created on first access under a lock, and then shared by every caller.
         */
        val instance: LoadingView by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LoadingView() }
    }
}
