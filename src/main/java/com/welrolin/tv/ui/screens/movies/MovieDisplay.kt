package com.welrolin.tv.ui.screens.movies

import java.util.Locale

/**
 * Pure string/value formatting for the movie screens (testable in isolation).
 */
internal object MovieDisplay {

    /** Catalogue rows added per page when the grid loads more. */
    const val PAGE_SIZE = 300

    /**
     * How many rows from the end of the currently-loaded rows the catalogue grid must be
     * scrolled before the next page loads automatically.
     */
    const val PREFETCH_DISTANCE = 60

    /**
     * The [pageCount] to request after scrolling reached [lastVisibleIndex]: when a full page
     * of [loadedCount] rows is loaded and [lastVisibleIndex] is within [PREFETCH_DISTANCE] of its
     * end, grow by one page ([PAGE_SIZE]); otherwise keep it.
     */
    fun nextPageCount(lastVisibleIndex: Int, loadedCount: Int, pageCount: Int): Int =
        if (loadedCount >= pageCount && lastVisibleIndex >= loadedCount - PREFETCH_DISTANCE) pageCount + PAGE_SIZE else pageCount

    /**
     * The rating to display, or null when there is none worth showing. Treats blank and the
     * "no rating" values `0`, `0.0`, `0.00` and `N/A` (any case) as absent.
     */
    fun displayRating(raw: String?): String? {
        // A null rating becomes empty and counts as blank. Surrounding whitespace is dropped, so "
        // 7.5 " shows as "7.5".
        val trimmed = raw?.trim().orEmpty()
        // Only these exact spellings count as zero. Other zero forms such as "0.000" are shown as
        // they are.
        if (trimmed.isEmpty() || trimmed == "0" || trimmed == "0.0" || trimmed == "0.00") return null
        if (trimmed.equals("n/a", ignoreCase = true)) return null
        return trimmed
    }

    /**
     * "Resume from H:MM:SS" / "Resume from M:SS" for a saved [positionMs], or null when there is
     * nothing meaningful to resume — progress that never cleared 30 s, or progress at or beyond
     * 95 % of a known [durationMs].
     */
    fun resumeLabel(positionMs: Long, durationMs: Long): String? {
        // Exactly 30 s (30_000) still yields null; resuming needs at least 30_001 ms.
        if (positionMs <= 30_000L) return null
        // Integer maths: a 100_000 ms duration puts the cutoff at 95_000. A duration of zero or
        // less is treated as unknown and skips this check.
        if (durationMs > 0L && positionMs >= durationMs * 95L / 100L) return null
        return "Resume from ${formatPosition(positionMs)}"
    }

    /**
     * Negative input clamps to 0:00 and sub-second remainders are dropped, so 3_725_999 gives
     * "1:02:05" and 125_000 gives "2:05". Locale.US keeps the digits ASCII.
     */
    fun formatPosition(ms: Long): String {
        val totalSeconds = (ms / 1000L).coerceAtLeast(0L)
        val h = totalSeconds / 3600L
        val m = (totalSeconds % 3600L) / 60L
        val s = totalSeconds % 60L
        return if (h > 0L) String.format(Locale.US, "%d:%02d:%02d", h, m, s)
        else String.format(Locale.US, "%d:%02d", m, s)
    }
}
