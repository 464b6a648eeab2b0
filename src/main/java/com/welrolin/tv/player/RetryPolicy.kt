package com.welrolin.tv.player

/**
 * Reconnect policy.
 *
 * Returns the delay before the next attempt, or `null` once attempts are exhausted. The delay
 * grows (1 s, 2 s, 4 s, 8 s, 8 s, …).
 *
 * @param maxAttempts maximum reconnect attempts before giving up.
 */
internal class RetryPolicy(private val maxAttempts: Int = 5) {

    /** Number of attempts made so far. */
    var attempt: Int = 0
        private set

    /**
     * Delay in milliseconds for the next attempt, or `null` if no attempts remain. Increments the
     * internal attempt counter.
     */
    fun nextDelayMs(): Long? {
        // Checked before incrementing, so attempt never exceeds maxAttempts; maxAttempts 0 yields
        // null immediately.
        if (attempt >= maxAttempts) return null
        attempt += 1
        // attempt is 1-based here; the fourth and later attempts stay capped at 8 s.
        return when (attempt) {
            1 -> 1_000L
            2 -> 2_000L
            3 -> 4_000L
            else -> 8_000L
        }
    }

    /** Resets the attempt counter so future errors start from scratch. */
    fun reset() {
        attempt = 0
    }
}
