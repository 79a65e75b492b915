/*
 * Mutable holder for a video's id, URL, thumbnail and size, with every field defaulted.
 */
package com.velmetia.video.business.video

data class VideoDetailModel(
        var id: String? = null,
        var url: String? = null,
        var thumbnail: String? = null,
        var width: Int = 0,
        var height: Int = 0
)
