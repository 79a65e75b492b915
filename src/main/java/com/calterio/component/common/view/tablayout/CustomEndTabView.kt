/*
 * Shows one tab with a title, a placeholder text and a selection indicator that plays an animated
 * image once each time the tab becomes selected. setTabData fills both texts and then goes through
 * setSelected, which compares the previous selection state to decide whether to start the
 * indicator animation. The animation controller is built lazily on the first selection. Its Fresco
 * listener stores the loaded animatable with its backend wrapped in LoopCountBackend to cap it at
 * one loop, and later selections restart that stored animatable. When the window stops being
 * visible, a selected tab swaps the animated indicator for a static hold image.
 */
package com.calterio.component.common.view.tablayout

import android.content.Context
import android.graphics.drawable.Animatable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import com.facebook.common.util.UriUtil
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.AbstractDraweeController
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.fresco.animation.backend.AnimationBackend
import com.facebook.fresco.animation.backend.AnimationBackendDelegate
import com.facebook.fresco.animation.drawable.AnimatedDrawable2
import com.facebook.imagepipeline.image.ImageInfo
import com.calterio.component.common.R
import com.calterio.web.image.WebImageView

class CustomEndTabView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {


    /**
     * Holds the last text passed to setTabData and is only stored here.
     */
    private var mTabData: String? = null
    private val mTabView: ViewGroup
    /**
     * Built once on the first selection and reused afterwards, so a non-null value means the image
     * request has already been set on the indicator view.
     */
    private var indicatorAnimation: AbstractDraweeController<*, *>? = null
    /**
     * Set only when the loaded image is an AnimatedDrawable2, and left null on failure or a static
     * image, so later selections then start nothing.
     */
    private var mAnimatable: Animatable? = null

    init {
        // Inflated without attaching to this view, then added explicitly below.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_common_custom_end_tab, this,
                false)
        mTabView = view.findViewById<RelativeLayout>(R.id.tabView)
        tag = mTabView.findViewById<ScaleTitleView?>(R.id.tvTitle)
        mTabView.findViewById<ScaleTitleView>(R.id.tvTitle)
                .setIndicator(mTabView.findViewById<WebImageView>(R.id.indicator))
        addView(view)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }



    fun setTabData(tabData: String?, isSelected: Boolean) {
        this.mTabData = tabData
        mTabView.findViewById<ScaleTitleView>(R.id.tvTitle).text = tabData
        mTabView.findViewById<ScaleTitleView>(R.id.placeholderTv).text = tabData

        // Routed through setSelected, so filling data on an unselected tab that is selected at
        // once also plays the indicator animation.
        setSelected(isSelected)
    }

    override fun setSelected(selected: Boolean) {
        // Captured before super changes it, so the animation plays only on a change from false to
        // true; calling setSelected(true) twice plays it once.
        val wasSelected = isSelected
        super.setSelected(selected)
        if (selected) {
            mTabView.findViewById<WebImageView>(R.id.indicator).visibility = View.VISIBLE
            mTabView.findViewById<WebImageView>(R.id.indicator).alpha = 1f
            // Hides the static hold image that onWindowVisibilityChanged may have shown, so
            // selecting the tab brings back the animated indicator.
            mTabView.findViewById<ImageView>(R.id.indicatorHold).visibility = View.INVISIBLE
            if (!wasSelected) {
                showIndicatorAnimation()
            }
        } else {
            mTabView.findViewById<WebImageView>(R.id.indicator).visibility = View.INVISIBLE
            mTabView.findViewById<ImageView>(R.id.indicatorHold).visibility = View.INVISIBLE
        }
    }

    private fun showIndicatorAnimation() {
        if (indicatorAnimation == null) {
            indicatorAnimation = Fresco.newDraweeControllerBuilder().setUri(UriUtil.getUriForResourceId(R.drawable.ic_common_tab_indicator_anim))
                    .setControllerListener(object : BaseControllerListener<ImageInfo?>() {
                        override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
                            if (animatable != null && animatable is AnimatedDrawable2) {
                                // The backend is wrapped so the animation stops after one loop
                                // instead of using the drawable's own loop count.
                                animatable.setAnimationBackend(LoopCountBackend(animatable.animationBackend!!, 1))
                                mAnimatable = animatable
                                mAnimatable?.start()
                            } else {
                                mAnimatable = null
                            }
                        }

                        override fun onFailure(id: String?, throwable: Throwable?) {
                            super.onFailure(id, throwable)
                            mAnimatable = null
                        }
                    }).build()
            mTabView.findViewById<WebImageView>(R.id.indicator).run {
                controller = indicatorAnimation
                setLegacyVisibilityHandlingEnabled(false)
            }
        } else {
            // Restarts the stored animation, and does nothing if the first load has not finished
            // yet or produced no animatable.
            mAnimatable?.start()
        }
    }

    // Wraps an animation backend so that it plays a fixed number of loops.
    class LoopCountBackend constructor(animationBackend: AnimationBackend, loopCount: Int) : AnimationBackendDelegate<AnimationBackend?>(animationBackend) {
        var mLoopCount = 1
        /**
         * Returns the count given to the constructor, so a count of 1 gives a single play, while
         * every other backend call goes to the wrapped backend.
         */
        override fun getLoopCount(): Int {
            return mLoopCount
        }

        init {
            mLoopCount = loopCount
        }
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        // Any state other than visible triggers the swap, and nothing here reverses it when the
        // window becomes visible again, so the next setSelected(true) is what restores the
        // indicator.
        if (visibility != View.VISIBLE) {
            if (isSelected) {
                mTabView.findViewById<WebImageView>(R.id.indicator).visibility = View.INVISIBLE
                mTabView.findViewById<ImageView>(R.id.indicatorHold).visibility = View.VISIBLE
            }
        }
    }
}
