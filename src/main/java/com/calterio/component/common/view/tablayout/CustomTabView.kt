/*
 * Shows one tab: a title and a second text view both carrying the same text, plus an indicator
 * image that plays a one-shot Fresco animation when the tab turns selected, and a static hold
 * image. Selection goes through setTabData or setSelected, and only a change from unselected to
 * selected starts the animation. The animation controller is built on the first such change and
 * kept; later changes restart the Animatable that its listener saved. When the window is hidden
 * while the tab is selected, the hold image takes the indicator's place until the next selection.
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

class CustomTabView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {


    private val mTabView: ViewGroup
    /**
     * Stays null until the first selection that happens after Fresco is initialized, and is then
     * reused for every later selection.
     */
    private var indicatorAnimation: AbstractDraweeController<Any, Any>? = null

    private var mTabData: String? = null
    /**
     * Set only once the loaded image turns out to be an AnimatedDrawable2, and cleared on load
     * failure, so showIndicatorAnimation has nothing to restart in those cases.
     */
    private var mAnimatable: Animatable? = null

    init {
        val view =
            LayoutInflater.from(context).inflate(R.layout.layout_common_custom_tab, this, false)
        this.mTabView = view.findViewById<RelativeLayout>(R.id.tabView)
        // The tag holds the title view, so code that has only this tab can reach the title without
        // knowing the layout ids.
        tag = this.mTabView.findViewById<ScaleTitleView>(R.id.tvTitle)
        this.mTabView.findViewById<ScaleTitleView>(R.id.tvTitle).setIndicator(
            this.mTabView.findViewById<WebImageView>(R.id.indicator)
        )
        addView(view)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun setTabData(tabData: String?, isSelected: Boolean) {
        this.mTabData = tabData
        mTabView.findViewById<ScaleTitleView>(R.id.tvTitle).text = tabData
        mTabView.findViewById<ScaleTitleView>(R.id.placeholderTv).text = tabData
        // This goes through the override below, so passing true for a tab that is already selected
        // does not replay the animation.
        setSelected(isSelected)
    }

    override fun setSelected(selected: Boolean) {
        // Read before super.setSelected changes it, because it is what detects a change. For
        // example, false then true plays the animation, while true then true does not.
        val lastState = isSelected
        super.setSelected(selected)
        if (selected) {
            mTabView.findViewById<WebImageView>(R.id.indicator).visibility = View.VISIBLE
            mTabView.findViewById<WebImageView>(R.id.indicator).alpha = 1f
            mTabView.findViewById<ImageView>(R.id.indicatorHold).visibility = View.INVISIBLE
            if (!lastState) {
                showIndicatorAnimation()
            }
        } else {
            mTabView.findViewById<WebImageView>(R.id.indicator).visibility = View.INVISIBLE
            mTabView.findViewById<ImageView>(R.id.indicatorHold).visibility = View.INVISIBLE
        }
    }

    private fun showIndicatorAnimation() {
        if (indicatorAnimation == null) {
            // If Fresco is not initialized yet, nothing is built and the controller stays null, so
            // the next change to selected tries again.
            if (Fresco.getDraweeControllerBuilderSupplier() == null) {
                return
            }
            indicatorAnimation = Fresco.newDraweeControllerBuilder()
                .setUri(UriUtil.getUriForResourceId(R.drawable.ic_common_tab_indicator_anim))
                .setControllerListener(object : BaseControllerListener<ImageInfo>() {
                    override fun onFinalImageSet(
                        id: String?,
                        imageInfo: ImageInfo?,
                        anim: Animatable?
                    ) {
                        // A static or non-Fresco drawable leaves nothing to loop-limit or restart.
                        if (anim == null || anim !is AnimatedDrawable2) {
                            mAnimatable = null
                            return
                        }
                        // Wrapping the backend with a loop count of 1 makes the drawable play once
                        // and then stop on its last frame instead of repeating.
                        anim.setAnimationBackend(LoopCountBackend(anim.animationBackend!!, 1))
                        mAnimatable = anim
                        mAnimatable?.start()
                    }

                    override fun onFailure(id: String?, throwable: Throwable?) {
                        super.onFailure(id, throwable)
                        mAnimatable = null
                    }
                })
                .build()
            mTabView.findViewById<WebImageView>(R.id.indicator).setController(indicatorAnimation)
            mTabView.findViewById<WebImageView>(R.id.indicator).setLegacyVisibilityHandlingEnabled(false)
        } else {
            // If the first load is still pending or failed, mAnimatable is null and this does
            // nothing.
            mAnimatable?.start()
        }
    }

    // Plays the wrapped animation only the given number of loops
    class LoopCountBackend(
        animationBackend: AnimationBackend,
        loopCount: Int
    ) : AnimationBackendDelegate<AnimationBackend>(animationBackend) {
        var mLoopCount = 1
        init {
            mLoopCount = loopCount
        }

        /**
         * The animated drawable reads this value to decide how many times to loop.
         */
        override fun getLoopCount(): Int {
            return mLoopCount
        }
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        // Nothing here restores the views when the window becomes visible again; the next
        // setSelected(true) hides the hold image and shows the indicator.
        if (visibility != VISIBLE && isSelected) {
            mTabView.findViewById<WebImageView>(R.id.indicator).visibility = View.INVISIBLE
            mTabView.findViewById<ImageView>(R.id.indicatorHold).visibility = View.VISIBLE
        }
    }
}
