package com.welrolin.tv.data.xtream

/** Episodes of a series, sorted by season and number, and the series' last change in seconds. */
data class XtreamSeriesInfo(
    val episodes: List<XtreamEpisode>,
    val lastModifiedSec: Long?,
)
