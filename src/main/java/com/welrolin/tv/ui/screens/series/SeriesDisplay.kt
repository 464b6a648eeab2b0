package com.welrolin.tv.ui.screens.series

import com.welrolin.tv.data.db.EpisodeEntity
import com.welrolin.tv.data.db.RecentEntity
import java.util.Locale

/**
 * Pure presentation mapping for the series-detail screen — episode labels, watch-progress
 * fractions, season ordering, the resume target, and the page size + scroll threshold.
 */
object SeriesDisplay {

    /**
     * Page size and how far before the loaded end the next page is requested (the effective
     * page count grows by a page when the user nears the loaded end).
     */
    const val PAGE_SIZE = 300
    const val PREFETCH_DISTANCE = 60

    /**
     * Normalize the raw provider rating for display: trim whitespace, and return null when the provider
     * supplied no usable rating (blank, or a sentinel like "0"/"0.0"/"0.00"/"N/A").
     */
    fun displayRating(raw: String?): String? {
        val trimmed = raw?.trim().orEmpty()
        if (trimmed.isEmpty()) return null
        return when {
            trimmed == "0" || trimmed == "0.0" || trimmed == "0.00" -> null
            trimmed.equals("n/a", ignoreCase = true) -> null
            else -> trimmed
        }
    }

    /** Distinct seasons present in [episodes], ascending. */
    fun seasons(episodes: List<EpisodeEntity>): List<Int> =
        episodes.map { it.season }.distinct().sorted()

    /**
     * Build the renderable rows for [episodes], joined against [recents]
     * to derive each episode's progress fraction, clamped to 0..1.
     * Episodes are de-duplicated by their stable [EpisodeEntity.stableKey], keeping the first.
     */
    fun episodeRows(episodes: List<EpisodeEntity>, recents: List<RecentEntity>): List<EpisodeRow> {
        val progressByKey = HashMap<String, RecentEntity>()
        // putIfAbsent keeps the first recent for each itemKey, so later duplicates never override
        // it.
        for (recent in recents) progressByKey.putIfAbsent(recent.itemKey, recent)
        val distinct = episodes.distinctBy { it.stableKey }
        return distinct.map { episode ->
            val recent = progressByKey[episode.stableKey]
            // Both values must be positive, which avoids dividing by zero; 1500/3000 gives 0.5,
            // and overshoot clamps to 1.
            val fraction = recent
                ?.takeIf { it.positionMs > 0 && it.durationMs > 0 }
                ?.let { (it.positionMs.toFloat() / it.durationMs).coerceIn(0f, 1f) }
            EpisodeRow(episode = episode, progressFraction = fraction)
        }
    }

    /**
     * The resume target: the first row with progress above zero and below 95%; otherwise the first row.
     */
    fun resumeIndex(rows: List<EpisodeRow>): Int =
        rows.indexOfFirst { it.progressFraction?.let { f -> f > 0f && f < 0.95f } == true }
            .takeIf { it >= 0 } ?: 0

    /** An episode counts as watched once its progress reaches 95 %, where resuming stops. */
    fun isWatched(progressFraction: Float?): Boolean = progressFraction != null && progressFraction >= 0.95f

    /** "S{season}E{episode}" label, zero-padded (e.g. `S02E05`); locale-independent formatting. */
    fun episodeLabel(season: Int, episodeNum: Int): String =
        "S%02dE%02d".format(Locale.US, season, episodeNum)

    /**
     * Format a series episode runtime for the detail screen — e.g. 2820 → "47 min". Returns
     * null when no usable runtime is present.
     */
    fun formatDuration(durationSecs: Int?): String? {
        val secs = durationSecs ?: return null
        if (secs <= 0) return null
        // Integer division truncates, so 2820 gives 47 and anything under 60 seconds yields null.
        val minutes = secs / 60
        if (minutes <= 0) return null
        return "$minutes min"
    }

    /**
     * Return the next page count when the current page is fully loaded and the user has scrolled to
     * within [PREFETCH_DISTANCE] of its end, otherwise [pageCount] unchanged.
     */
    fun nextPageCount(lastVisibleIndex: Int, loadedCount: Int, pageCount: Int): Int =
        if (loadedCount >= pageCount && lastVisibleIndex >= loadedCount - PREFETCH_DISTANCE) {
            pageCount + PAGE_SIZE
        } else {
            pageCount
        }
}
