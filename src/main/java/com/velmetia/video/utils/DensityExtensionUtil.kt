/*
 * Converts dp and sp to pixels, by default using the display metrics of the MainSDK application,
 * and adds helpers that set a color's alpha byte.
 */
package com.velmetia.video.utils

import android.content.Context

/**
 * Read once when this file's top-level properties initialize, so later size changes are not
 * reflected unless reassigned.
 */
var screenWidth = com.calterio.base.MainSDK.getApplication().resources.displayMetrics.widthPixels
var screenHeight = com.calterio.base.MainSDK.getApplication().resources.displayMetrics.heightPixels

fun Float.dp2px(context: Context = com.calterio.base.MainSDK.getApplication()): Float {
    val scale = context.resources.displayMetrics.density
    // The added 0.5 makes a later toInt round to nearest: 3dp at density 1.5 gives 4.5 + 0.5 =
    // 5.0, so 5.
    return this * scale + 0.5f
}

fun Int.dp2px(context: Context = com.calterio.base.MainSDK.getApplication()): Float {
    return this.toFloat().dp2px(context)
}

fun Float.sp2px(context: Context = com.calterio.base.MainSDK.getApplication()): Float {
    val scale = context.resources.displayMetrics.scaledDensity
    return this * scale + 0.5f
}

fun Int.sp2px(context: Context = com.calterio.base.MainSDK.getApplication()): Float {
    return this.toFloat().sp2px(context)
}

var Float.dp: Float
    get() = this.dp2px()
    /**
     * The setter discards its value, so these properties act as read-only.
     */
    private set(value) {}

var Int.dp: Int
    get() = this.dp2px().toInt()
    private set(value) {}

var Int.sp: Int
    get() = this.sp2px().toInt()
    private set(value) {}

var Float.sp: Float
    get() = this.sp2px()
    private set(value) {}

fun Int.withAlpha(alpha: Int): Int {
    // Alpha outside 0..255 throws IllegalArgumentException.
    require(alpha in 0..255)
    // Clears the top byte, then sets alpha: 0x123456 with alpha 128 gives 0x80123456.
    return this and 0x00ffffff or (alpha shl 24)
}

val Int.opaque: Int
    get() = this or 0xff000000.toInt()
