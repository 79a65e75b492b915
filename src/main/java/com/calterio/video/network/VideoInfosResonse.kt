/*
 * Wraps the video list read from the JSON key "list", which stays null when that key is absent.
 */
package com.calterio.video.network

import java.util.ArrayList

data class VideoInfosResonse(
        val list: ArrayList<VideoBean>? = null
)
