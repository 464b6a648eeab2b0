package com.welrolin.tv.ui.screens.series

import com.welrolin.tv.data.db.EpisodeEntity

/**
 * One episode row: the episode metadata plus its watch-progress fraction (null when the episode
 * has never been started), resolved by cross-referencing the recents table.
 */
data class EpisodeRow(
    val episode: EpisodeEntity,
    val progressFraction: Float?,
)
