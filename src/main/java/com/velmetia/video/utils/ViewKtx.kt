/*
 * Converts dp to whole pixels from a View, Activity or VelmeTiaBaseFragment, rounding half up by
 * adding 0.5 before truncating.
 */
package com.velmetia.video.utils

import android.app.Activity
import android.view.View
import com.velmetia.video.base.VelmeTiaBaseFragment

fun View.dp2Px(dpValue: Float): Int {
    return (context.resources.displayMetrics.density * dpValue + 0.5).toInt()
}

fun View.dp2Px(dpValue: Int): Int {
    return (context.resources.displayMetrics.density * dpValue + 0.5).toInt()
}

fun Activity.dp2Px(dpValue: Float): Int {
    return (resources.displayMetrics.density * dpValue + 0.5).toInt()
}

fun VelmeTiaBaseFragment.dp2Px(dpValue: Float): Int {
    // With no attached activity, density falls back to 0, so the result is (0 + 0.5).toInt() = 0.
    return (((this.activity?.resources?.displayMetrics?.density) ?.let{it * dpValue}?: 0f) + 0.5).toInt()


}
