/*
 * Groups descriptive fields about a video and its episode into one immutable value; every field is
 * nullable, so callers must handle any of them being absent.
 */
package com.melderia.android.playback

data class VideoMetaModel(
    val episodeTitle: String?,
    val videoId: Long?,
    val episodeId: String?,
    val categorySlug: String?,
    val programSlug: String?,
    val episodeSlug: String?,
    val cp: String?,
    val userId: String?,
    val subPropertyId: String?,
    val languageCode: String?,
    val contentType: String?,
    val videoSlug: String?,
    val videoTitle: String?,
    val videoSeries: String?,
    val videoDuration: Long?,
    val videoSteamType: String?,
    val videoProducer: String?
)
