package com.welrolin.tv.data.prefs

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.welrolin.tv.data.xtream.StreamFormat
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/** The app's one preferences file. */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

/**
 * App-level settings in DataStore: active profile, stream format, recording
 * folder, sports category keywords/overrides, update-check state and the
 * foreground-service usage budget.
 */
class AppPrefs(private val context: Context) {

    internal val keyActiveProfile = longPreferencesKey("active_profile_id")
    internal val keyStreamFormat = stringPreferencesKey("stream_format")

    val activeProfileId: Flow<Long?> = context.dataStore.data.map { it[keyActiveProfile] }
    /**
     * A stored name that no longer matches any enum constant falls back to TS instead of
     * throwing.
     */
    val streamFormat: Flow<StreamFormat> = StreamFormatFlow(context.dataStore.data, this)

    suspend fun setActiveProfileId(id: Long?) {
        // Passing null removes the key, so activeProfileId then emits null.
        context.dataStore.edit { if (id == null) it.remove(keyActiveProfile) else it[keyActiveProfile] = id }
    }

    suspend fun setStreamFormat(format: StreamFormat) {
        context.dataStore.edit { it[keyStreamFormat] = format.name }
    }

    // --- Recording output directory (SAF tree URI). Null = not picked yet.

    internal val keyRecordingTreeUri = stringPreferencesKey("recording_tree_uri")

    val recordingTreeUri: Flow<String?> = context.dataStore.data.map { it[keyRecordingTreeUri] }

    /** Null removes the key: recordings go to app storage again. */
    suspend fun setRecordingTreeUri(uri: String?) {
        context.dataStore.edit(RecordingTreeUriEdit(uri, this))
    }

    // --- Sports categories ---------------------------------------------
    // Two independent layers:
    //  1. sports_keywords — global keyword list.
    //  2. sports_includes / sports_excludes — per-profile manual overrides,
    //     stored as "profileId/categoryKey" so all profiles share one set.
    internal val keySportsKeywords = stringSetPreferencesKey("sports_keywords")
    internal val keySportsIncludes = stringSetPreferencesKey("sports_includes")
    internal val keySportsExcludes = stringSetPreferencesKey("sports_excludes")

    /** Sorted; falls back to [DEFAULT_SPORTS_KEYWORDS] if the user has never saved a list. */
    val sportsKeywords: Flow<List<String>> = SportsKeywordsFlow(context.dataStore.data, this)

    suspend fun setSportsKeywords(keywords: List<String>) {
        // Duplicates collapse in the set. An empty list is stored as an empty set, which is
        // non-null, so it does not fall back to the defaults.
        context.dataStore.edit { it[keySportsKeywords] = keywords.toSet() }
    }

    /** Category keys the user has manually included for [profileId]. */
    fun sportsIncludes(profileId: Long): Flow<Set<String>> =
        context.dataStore.data.map { scopedMembers(it[keySportsIncludes], profileId) }

    /** Category keys the user has manually excluded for [profileId]. */
    fun sportsExcludes(profileId: Long): Flow<Set<String>> =
        context.dataStore.data.map { scopedMembers(it[keySportsExcludes], profileId) }

    internal fun scopedMembers(raw: Set<String>?, profileId: Long): Set<String> =
        (raw ?: emptySet()).mapNotNull { unscopeSportsKey(profileId, it) }.toSet()

    /**
     * Tri-state set for one (profile, category) pair. [included] true →
     * added to includes, false → added to excludes, null → clear any prior
     * override.
     */
    suspend fun setSportsInclude(profileId: Long, categoryKey: String, included: Boolean?) {
        val member = scopeSportsKey(profileId, categoryKey)
        context.dataStore.edit { prefs ->
            val inc = (prefs[keySportsIncludes] ?: emptySet()).toMutableSet()
            val exc = (prefs[keySportsExcludes] ?: emptySet()).toMutableSet()
            // Removing the member from both sets first keeps a pair from ever being both included
            // and excluded.
            inc.remove(member); exc.remove(member)
            when (included) {
                true -> inc.add(member)
                false -> exc.add(member)
                null -> Unit // no override
            }
            // Both sets are written back even when unchanged, so the keys exist afterward,
            // possibly empty.
            prefs[keySportsIncludes] = inc
            prefs[keySportsExcludes] = exc
        }
    }

    /** Clear every manual include/exclude override scoped to [profileId]. */
    suspend fun clearSportsOverrides(profileId: Long) {
        context.dataStore.edit { prefs ->
            listOf(keySportsIncludes, keySportsExcludes).forEach { key ->
                val cur = prefs[key] ?: return@forEach
                // This keeps only members that do not unscope to this profile, so other profiles'
                // entries and slash-less malformed entries survive.
                prefs[key] = cur.filter { unscopeSportsKey(profileId, it) == null }.toSet()
            }
        }
    }

    // --- Update-check prefs ---------------------------------------------
    internal val keyUpdateCheckEnabled = booleanPreferencesKey("update_check_enabled")
    internal val keyLastUpdateCheckAt = longPreferencesKey("last_update_check_at_ms")

    val updateCheckEnabled: Flow<Boolean> = context.dataStore.data.map {
        // The update check is on until the user disables it.
        it[keyUpdateCheckEnabled] ?: true
    }

    /** 0 = never checked. Epoch millis. */
    val lastUpdateCheckAtMs: Flow<Long> = context.dataStore.data.map {
        it[keyLastUpdateCheckAt] ?: 0L
    }

    suspend fun setUpdateCheckEnabled(enabled: Boolean) {
        context.dataStore.edit { it[keyUpdateCheckEnabled] = enabled }
    }

    suspend fun setLastUpdateCheckAtMs(atMs: Long) {
        context.dataStore.edit { it[keyLastUpdateCheckAt] = atMs }
    }

    companion object {
        val DEFAULT_SPORTS_KEYWORDS = listOf(
            "Sports", "ESPN", "Fox Sports", "Fútbol", "Futbol", "Soccer", "PPV",
            "UFC", "NFL", "NBA", "MLB", "NHL", "F1", "Racing", "Boxing",
            "Wrestling", "WWE", "Golf", "Tennis", "Cricket",
        )

        /** Rolling foreground-service budget: at most [FGS_BUDGET_MS] of
         *  FGS time per [FGS_WINDOW_MS] window. */
        const val FGS_WINDOW_MS = 24 * 60 * 60 * 1_000L
        /**
         * The budget is 21,600,000 ms (6 h) out of a 86,400,000 ms (24 h) window.
         */
        const val FGS_BUDGET_MS = 6 * 60 * 60 * 1_000L

        /**
         * Profile-scoped members let one shared string set hold overrides for every profile. For
         * example, profile 3 with key "x" gives "3/x".
         */
        internal fun scopeSportsKey(profileId: Long, categoryKey: String): String =
            "$profileId/$categoryKey"

        /** Recover the plain categoryKey if [member] is scoped to [profileId],
         *  null if it's scoped to a different profile (or malformed). */
        internal fun unscopeSportsKey(profileId: Long, member: String): String? {
            val slash = member.indexOf('/')
            if (slash < 0) return null
            // This splits at the first slash and compares the decimal profile id as a string.
            // "12/a/b" gives "a/b" for profile 12, and profile 1 does not match "12/...".
            return if (member.substring(0, slash) == profileId.toString()) {
                member.substring(slash + 1)
            } else null
        }

        /** Pure rolling-window math. Returns the milliseconds still available
         *  within [windowStartMs]'s window as of [nowMs]; a stale window (older
         *  than [FGS_WINDOW_MS], or 0) counts as fresh with nothing used. */
        internal fun remainingFgsBudget(nowMs: Long, windowStartMs: Long, usedMsInWindow: Long): Long {
            val fresh = windowStartMs <= 0L || nowMs - windowStartMs >= FGS_WINDOW_MS
            // A window that is already overspent returns 0, never a negative value. For example, 7
            // h used against the 6 h budget gives 0.
            return if (fresh) FGS_BUDGET_MS else (FGS_BUDGET_MS - usedMsInWindow).coerceAtLeast(0L)
        }

        /** How much of a raw [elapsedMs] run is bookable against the current
         *  window: with a live window it is capped at the time elapsed since
         *  the window start; a stale window bills the full elapsed. A
         *  negative wall-clock delta (clock stepped backward) is not capped. */
        internal fun bookableFgsUsage(nowMs: Long, windowStartMs: Long, elapsedMs: Long): Long {
            val sinceWindowStart = nowMs - windowStartMs
            val windowLive = windowStartMs > 0L && sinceWindowStart < FGS_WINDOW_MS
            if (!windowLive) return elapsedMs
            // When the clock steps backward, the since-start delta is negative and would turn the
            // cap into a negative booking, so the raw elapsed time is used instead.
            if (sinceWindowStart < 0L) return elapsedMs
            return elapsedMs.coerceAtMost(sinceWindowStart)
        }
    }

    // --- FGS usage budget ----------------------------------------------

    internal val keyFgsWindowStart = longPreferencesKey("fgs_window_start_ms")
    internal val keyFgsUsedInWindow = longPreferencesKey("fgs_used_ms_in_window")

    val fgsWindowStartMs: Flow<Long> = context.dataStore.data.map {
        it[keyFgsWindowStart] ?: 0L
    }

    val fgsUsedMsInWindow: Flow<Long> = context.dataStore.data.map {
        it[keyFgsUsedInWindow] ?: 0L
    }

    /**
     * Remaining foreground-service milliseconds still bookable against the
     * rolling window. A stale window (older than [FGS_WINDOW_MS], or 0 =
     * never seen) counts as a fresh budget.
     */
    suspend fun remainingFgsBudgetMs(): Long {
        // This reads a single snapshot and does not lock against concurrent addFgsUsageMs calls,
        // so the result can lag a booking that is in flight.
        val prefs = context.dataStore.data.first()
        val nowMs = System.currentTimeMillis()
        return remainingFgsBudget(
            nowMs,
            prefs[keyFgsWindowStart] ?: 0L,
            prefs[keyFgsUsedInWindow] ?: 0L,
        )
    }

    /**
     * Books [elapsedMs] of foreground-service runtime against the rolling
     * window. A stale window is restarted at the current time with its usage
     * reset before booking.
     */
    suspend fun addFgsUsageMs(elapsedMs: Long) {
        // Zero or negative runs are ignored, so the stored usage never goes down.
        if (elapsedMs <= 0L) return
        val nowMs = System.currentTimeMillis()
        // The staleness check, window restart and usage update all happen inside one edit, so they
        // are applied together against the same stored values.
        context.dataStore.edit { prefs ->
            val windowStart = prefs[keyFgsWindowStart] ?: 0L
            val windowStale = windowStart <= 0L || nowMs - windowStart >= FGS_WINDOW_MS
            prefs[keyFgsWindowStart] = if (windowStale) nowMs else windowStart
            // A stale window discards the old total, so the booking starts from zero instead of
            // adding to usage from an expired window.
            val base = if (windowStale) 0L else (prefs[keyFgsUsedInWindow] ?: 0L)
            // This passes the pre-edit windowStart on purpose: a stale window bills the full
            // elapsed time, and a live one caps it. For example, a window started 10 minutes ago
            // with a 30-minute run books only 10 minutes.
            prefs[keyFgsUsedInWindow] = base + bookableFgsUsage(nowMs, windowStart, elapsedMs)
        }
    }

    /** Opens a fresh, full budget window starting now. */
    suspend fun resetFgsWindow() {
        context.dataStore.edit { prefs ->
            prefs[keyFgsWindowStart] = System.currentTimeMillis()
            prefs[keyFgsUsedInWindow] = 0L
        }
    }
}
