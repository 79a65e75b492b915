/*
 * Mutable holder of nullable video identifiers; every field defaults to null, so callers may set
 * any subset.
 */
package com.calterio.video.entity

class VideoBaseInfo(
        var videoId: String? = null,
        var businessId: String? = null,
        var albumId: String? = null,
        var posId: String? = null,
        var prmId: String? = null,
        var showId: String? = null
)
