package com.welrolin.tv.data.xtream

/** One episode from `get_series_info`. */
data class XtreamEpisode(
    val id: Int,
    val season: Int,
    val episodeNum: Int,
    val title: String,
    val containerExtension: String?,
    val durationSec: Int?,
    val plot: String?,
)
