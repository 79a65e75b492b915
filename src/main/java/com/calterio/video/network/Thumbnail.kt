/*
 * Immutable thumbnail size plus four nullable image strings; an unset size stays zero.
 */
package com.calterio.video.network

data class Thumbnail(
        val width: Int = 0,
        val height: Int = 0,
        val simg: String? = null,
        val mimg: String? = null,
        val bimg: String? = null,
        val oimg: String? = null
)
