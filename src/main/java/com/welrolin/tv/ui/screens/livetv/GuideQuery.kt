package com.welrolin.tv.ui.screens.livetv

/**
 * The key of a guide load: the profile, the category, the window start and the time of the
 * last EPG refresh. A change in any field is a new key.
 */
internal data class GuideQuery(
    val open: Boolean,
    val profileId: Long,
    val categoryKey: String?,
    val windowStartMs: Long,
    /**
     * The most recent EPG sync timestamp, or `null` when no sync is known.
     */
    val epgLastRefreshedAt: Long?,
)
