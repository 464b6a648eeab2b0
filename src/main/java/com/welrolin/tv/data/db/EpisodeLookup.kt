package com.welrolin.tv.data.db

/** Continue Watching → carimbo de temporada/episódio. */
data class EpisodeLookup(
    val stableKey: String,
    val seriesStableKey: String,
    val season: Int,
    val episodeNum: Int,
    val title: String,
)
