/*
 * Gson-mapped description of one video, where @SerializedName binds snake_case JSON keys and
 * unannotated properties match their own names.
 */
package com.calterio.video.network

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor and missing keys keep zero
 * or null; only the three quality URLs are var and can be reassigned after parsing.
 */
data class VideoBean(
        @SerializedName("video_id") val videoId: String? = null,
        @SerializedName("hd_url") var hdUrl: String? = null,
        @SerializedName("md_url") var mdUrl: String? = null,
        @SerializedName("ld_url") var ldUrl: String? = null,
        @SerializedName("jump_url") val jumpUrl: String? = null,
        @SerializedName("video_encode") val videoEncode: String? = null,
        @SerializedName("audio_encode") val audioEncode: String? = null,
        val thumbnail: Thumbnail? = null,
        val duration: Float = 0F,
        val filesize: Long = 0L,
        val fps: Float = 0F,
        val url: String? = null,
        val width: Int = 0,
        val height: Int = 0
)
