package com.welrolin.tv.ui.screens.livetv

/**
 * The result of one guide query: the [rows] together with the window bounds
 * [windowStartMs]/[windowEndMs] they were loaded for.
 *
 * [epgLastRefreshedAt] is the timestamp of the most recent EPG sync, or `null` when none is
 * known.
 */
data class GuideData(
    val rows: List<GuideRow>,
    val windowStartMs: Long,
    val windowEndMs: Long,
    val epgLastRefreshedAt: Long? = null,
)
