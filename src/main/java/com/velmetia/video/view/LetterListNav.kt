package com.velmetia.video.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce

import com.velmetia.video.R

import java.util.ArrayList

/**
 * A custom view that contains a letter list indicator and a center text indicator to show the current selected letter character value.
 *
 * Can dynamically change the letter list if the indexList is update.
 *
 *
 * Add below to the xml layout to use it
 * <code>
 * &lt;com.velmetia.video.view.LetterListNav
 * android:id="@+id/letterList"
 * android:layout_width="30dp"
 * android:layout_height="match_parent"
 * android:layout_alignParentEnd="true"
 * android:layout_centerVertical="true"/&gt;
</code> *
 *
 *
 * Set the index list to this view
 * <code>
 * letterList.updateLetterList(ArrayList&lt;String&gt;(indexItem))
</code> *
 */
class LetterListNav @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : RelativeLayout(context, attrs, defStyle) {

    private lateinit var letterList: LetterListView
    private lateinit var textIndicator: TextView

    private var textIndicatorShowAnim: SpringAnimation? = null
    private var textIndicatorDismissAnim: SpringAnimation? = null
    private var textIndicatorAlpha = 0f

    var onTouchLetterChangedLister: ((letter: String?, index: Int) -> Unit)? = null

    init {
        initView()
    }

    private fun initView() {
        val view = LayoutInflater.from(context).inflate(R.layout.view_letter_list, null)
        letterList = view.findViewById<LetterListView>(R.id.letterList)
        textIndicator = view.findViewById<TextView>(R.id.textIndicator)
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        letterList.setOnTouchingLetterChangedListener(object : LetterListView.OnTouchingLetterChangedListener {
            override fun onTouchingLetterChanged(letter: String?, index: Int, y: Float) {
                var textIndicatorPosY = y
                // Captured before cancelling, because cancel stops the dismiss run and the check
                // below still needs to know it was fading out.
                val isDismissRunning: Boolean = (textIndicatorDismissAnim != null && textIndicatorDismissAnim!!.isRunning)

                if (isDismissRunning) {
                    textIndicatorDismissAnim?.cancel()
                }

                // A fresh show spring starts from the last recorded alpha, so a fade-out cut short
                // resumes from its current opacity instead of jumping.
                if (textIndicator.visibility != View.VISIBLE || isDismissRunning) {
                    textIndicatorShowAnim = SpringAnimation(textIndicator, DynamicAnimation.ALPHA).setStartValue(textIndicatorAlpha)
                    textIndicatorShowAnim!!.spring = SpringForce(1f).setDampingRatio(0.75f).setStiffness(200f)
                    textIndicatorShowAnim!!.addEndListener(object : DynamicAnimation.OnAnimationEndListener {
                        override fun onAnimationEnd(animation: DynamicAnimation<out DynamicAnimation<*>>?, canceled: Boolean, value: Float, velocity: Float) {
                            // Records where the show spring stopped, used as the start value of
                            // the next show spring.
                            textIndicatorAlpha = value
                        }
                    })
                    // Made visible before starting, because a finished dismiss leaves the
                    // indicator INVISIBLE.
                    textIndicator.visibility = View.VISIBLE
                    textIndicatorShowAnim?.start()
                }

                //Keep the textIndicator within the bounds of the letter list
                if (textIndicatorPosY < 0) {
                    textIndicatorPosY = 0f
                } else if (textIndicatorPosY + textIndicator.height > letterList.height) {
                    textIndicatorPosY = letterList.height.toFloat() - textIndicator.height
                }
                textIndicator.translationY = textIndicatorPosY
                // Keeps the previous letter shown when the touched entry is null or empty; the
                // listener below still gets called.
                if(!letter.isNullOrEmpty()){
                    textIndicator.text = letter.toUpperCase()
                }

                onTouchLetterChangedLister?.invoke(letter, index)
            }
        })

        letterList.setOnActionUpListener(object : LetterListView.OnActionUp {
            override fun onActionUp() {
                // Stops a show spring still running so it does not fight the fade-out.
                if (textIndicatorShowAnim != null && textIndicatorShowAnim!!.isRunning) {
                    textIndicatorShowAnim?.cancel()
                }

                //textIndicatorDismissAnim is null when first time call this method
                if (textIndicatorDismissAnim != null && textIndicatorDismissAnim!!.isRunning) {
                    return
                }
                // Always fades from 1, whatever the current alpha.
                textIndicatorDismissAnim = SpringAnimation(textIndicator, DynamicAnimation.ALPHA).setStartValue(1f)
                textIndicatorDismissAnim!!.spring = SpringForce(0f)
                        .setDampingRatio(0.75f).setStiffness(200f)
                textIndicatorDismissAnim?.addEndListener { _, canceled, value, _ ->
                    if (canceled) {
                        textIndicatorAlpha = value
                    } else {
                        // Once fully faded, hidden and alpha reset to 1 so the view is opaque when
                        // next made visible.
                        textIndicator.visibility = View.INVISIBLE
                        textIndicator.alpha = 1f
                        textIndicatorAlpha = 0f
                    }
                }
                textIndicatorDismissAnim?.start()

            }

        })
    }


    /**
     * Update the letter name list
     *
     * @param indexList The String array that contains the index name.
     */
    fun updateLetterList(indexList: ArrayList<String>) {
        letterList.updateLetterList(indexList)
    }

    /**
     * Update the letter view width
     *
     * @param width The value of the letter width
     */
    fun updateLetterWidth(width: Int) {
        // Reassigning layoutParams is what triggers a relayout with the new width.
        letterList.let {
            val layoutParam = letterList.layoutParams
            layoutParam.width = width
            letterList.layoutParams = layoutParam
        }

    }

    /**
     * Update the letter text color
     *
     * @param color The value of the color code
     */
    fun updateLetterColor(color: Int) {
        letterList.setLetterColor(color)
    }

    /**
     * Update the selected letter background color
     *
     * @param color The value of the color code
     */
    fun updateSelectedLetterBackgroundColor(color: Int) {
        letterList.setPaintBackgroundColor(color)
    }

    /**
     * Update the letter text typeface
     *
     * @param typeFace the value of the letter type face
     */
    fun updateLetterTypeFace(typeFace: Typeface) {
        letterList.setLetterTypeFace(typeFace)
    }

}
