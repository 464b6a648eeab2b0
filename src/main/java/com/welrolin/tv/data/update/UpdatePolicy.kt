package com.welrolin.tv.data.update

/**
 * Pure decision logic for the auto-update path.
 *
 * Side-effect-free so it can be exercised by plain unit tests (no DataStore,
 * no network).
 *
 * Throttle window: the check is allowed at most once per [CHECK_INTERVAL_MS].
 */
object UpdatePolicy {

    /** Minimum gap between automatic update checks (24 h). */
    const val CHECK_INTERVAL_MS: Long = 24L * 60 * 60 * 1000

    /**
     * True if a check is due: never run before, or the interval has elapsed.
     * A clock rollback (now < last) is treated as "due" so we self-heal instead
     * of getting stuck forever. Returns false when [enabled] is false.
     */
    fun shouldCheck(
        nowMs: Long,
        lastCheckAtMs: Long,
        enabled: Boolean,
        intervalMs: Long = CHECK_INTERVAL_MS,
    ): Boolean {
        if (!enabled) return false
        // Zero or below means no check was ever recorded, so the first call is due at once.
        if (lastCheckAtMs <= 0L) return true
        if (nowMs < lastCheckAtMs) return true // clock moved backwards → self-heal
        // Here now >= last > 0, so the gap is never negative; a gap of exactly intervalMs is due.
        return nowMs - lastCheckAtMs >= intervalMs
    }

    /**
     * Compare the installed build against the manifest.
     * Newer remote versionCode ⇒ update available.
     */
    fun compare(installedCode: Long, manifest: UpdateManifest): UpdateStatus =
        if (manifest.versionCode > installedCode) {
            UpdateStatus.Available(
                versionName = manifest.versionName,
                url = manifest.url,
                notes = manifest.notes,
            )
        } else {
            // Equal or older remote codes land here; versionName is never compared.
            UpdateStatus.UpToDate
        }
}
