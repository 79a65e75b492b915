package com.calterio.video.utils

import com.calterio.video.entity.DataSource
import com.calterio.video.entity.VideoBaseInfo

/**
 * The statistics ids kept in the source's extra map, as a property (VideoExt has the function).
 */
val DataSource.videoBaseInfo: VideoBaseInfo
    get() = getVideoBaseInfo()
