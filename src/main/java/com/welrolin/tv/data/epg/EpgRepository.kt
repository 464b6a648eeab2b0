package com.welrolin.tv.data.epg

import com.welrolin.tv.data.db.ProfileDao
import com.welrolin.tv.data.db.ProfileEntity
import com.welrolin.tv.data.db.ProgrammeDao
import com.welrolin.tv.data.db.ProgrammeEntity
import com.welrolin.tv.data.repo.PipelineError
import java.io.IOException
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Fetches and normalizes XMLTV EPG data.
 *
 * Fetch + parse happen first, and the existing programmes are only replaced once the new set has
 * been fully built and validated, so a failed fetch leaves the previous guide in place.
 */
@Singleton
class EpgRepository @Inject constructor(
    private val programmeDao: ProgrammeDao,
    private val profileDao: ProfileDao,
    private val http: OkHttpClient,
) {
    /** Last EPG refresh error; cleared on the next success. */
    private val _lastEpgError = MutableStateFlow<PipelineError?>(null)
    val lastEpgError: StateFlow<PipelineError?> = _lastEpgError

    /** Bumped on every successful refresh so guide screens can re-query. */
    private val _refreshTick = MutableStateFlow(0)
    val refreshTick: StateFlow<Int> = _refreshTick

    /**
     * Clock seam — `now` is used to compute the retention window, and it's how tests pin "now" so
     * the window is deterministic. Production defaults to [System.currentTimeMillis].
     */
    internal var nowProvider: () -> Long = { System.currentTimeMillis() }

    /**
     * Refreshes the profile's guide unless a refresh for the same profile is already in flight,
     * in which case [EpgRefreshResult.Skipped] is returned.
     */
    suspend fun refresh(profile: ProfileEntity): EpgRefreshResult {
        // add() returns false when the id is already present, so only the first caller per profile
        // proceeds and later callers return Skipped without touching the network.
        val claimed = inFlightGuard.withLock { inFlightProfileIds.add(profile.id) }
        if (!claimed) return EpgRefreshResult.Skipped
        try {
            return refreshClaimed(profile)
        } finally {
            // Release the claim even when the caller was cancelled.
            withContext(NonCancellable) {
                inFlightGuard.withLock { inFlightProfileIds.remove(profile.id) }
            }
        }
    }

    private suspend fun refreshClaimed(profile: ProfileEntity): EpgRefreshResult = withContext(Dispatchers.IO) {
        // A per-profile override takes precedence over the playlist-supplied URL.
        val url = profile.epgOverrideUrl ?: profile.epgUrl
            ?: return@withContext EpgRefreshResult.Failure("No EPG source for this profile")

        try {
            // Clock sanity FIRST — a wrong system clock would compute a bogus retention window and
            // prune/keep the wrong programmes, so refuse before writing anything.
            val refreshedAt = nowProvider()
            // Exactly at the floor is accepted. Anything earlier aborts before any fetch or write.
            if (refreshedAt < CLOCK_SANITY_FLOOR_MS) {
                throw IOException(CLOCK_WRONG_MESSAGE)
            }
            // Retention window: programmes ending before `refreshedAt - RETENTION_MS` are dropped;
            // anything starting beyond `refreshedAt + FORWARD_HORIZON_MS` is filtered during parse.
            val windowStart = refreshedAt - RETENTION_MS
            val windowEnd = refreshedAt + FORWARD_HORIZON_MS
            // Raw channel ids are canonicalized at save time so feed ids match canonical-keyed queries.
            val replacement = mutableListOf<ProgrammeEntity>()
            // execute() blocks the thread, which is why this body runs on Dispatchers.IO. use()
            // closes the response on every path, including the throws inside it.
            val stats = http.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) {
                    throw IOException("EPG fetch failed: HTTP ${response.code}")
                }
                val body = response.body ?: throw IOException("EPG fetch returned no body")
                XmltvParser.parse(body.byteStream()) { parsed ->
                    if (parsed.endMs > windowStart && parsed.startMs <= windowEnd) {
                        replacement += ProgrammeEntity(
                            profileId = profile.id,
                            channelEpgId = canonicalEpgId(parsed.channelId) ?: parsed.channelId,
                            startMs = parsed.startMs,
                            endMs = parsed.endMs,
                            title = parsed.title,
                            // Cap long synopses at 300 characters.
                            description = parsed.description?.take(300),
                        )
                        // Memory backstop: a feed streaming more qualifying programmes than
                        // MAX_ROWS fails cleanly, and the previous guide survives.
                        if (replacement.size > MAX_ROWS) {
                            // The size check runs after the add, so the limit trips at MAX_ROWS +
                            // 1 rows. Throwing here aborts the parse before any database write.
                            throw IOException("EPG feed exceeded $MAX_ROWS programmes")
                        }
                    }
                }
            }
            // Threshold gate: a feed whose events are mostly unparseable is a broken feed, not a
            // real guide — keep the last good one rather than truncating it silently.
            val totalEvents = stats.programmes + stats.skipped
            // Strict comparison: with 1,000 events, 100 skipped (exactly 10%) still passes and 101
            // fails. With zero events, 0 > 0.0 is false and the empty check below rejects the
            // feed.
            if (stats.skipped > totalEvents * SKIPPED_FAILURE_FRACTION) {
                throw IOException(
                    "EPG parse skipped ${stats.skipped} of $totalEvents programmes" +
                        derivationSuffix(stats.derivationDropped) + " — kept the previous guide",
                )
            }
            // Zero qualifying programmes would replace a good guide with nothing, so it fails.
            if (replacement.isEmpty()) {
                throw IOException("EPG contained no programmes")
            }

            // Refuse when the profile was deleted while we fetched/parsed. The probe and the
            // replace are not in one transaction.
            if (profileDao.getById(profile.id) == null) {
                // This failure is returned directly and does not set lastEpgError, so a deleted
                // profile leaves no error behind.
                return@withContext EpgRefreshResult.Failure(PROFILE_DELETED_MESSAGE)
            }
            // Full replace of this profile's programmes, then stamp the refresh time and prune
            // rows that have aged out of retention.
            programmeDao.replaceForProfile(profile.id, replacement)
            profileDao.markEpgRefreshed(profile.id, refreshedAt)
            // The cutoff is the same instant as windowStart, derived from the same refreshedAt, so
            // filtering and pruning agree on one boundary.
            programmeDao.prunePast(profile.id, refreshedAt - RETENTION_MS)
            _lastEpgError.value = null
            // The tick is bumped only after every write above has finished, so screens that
            // re-query on it see the new rows.
            _refreshTick.value = _refreshTick.value + 1
            EpgRefreshResult.Success(programmeCount = replacement.size, skippedCount = stats.skipped, derivationDroppedCount = stats.derivationDropped)
        } catch (e: CancellationException) {
            // Cancellation propagates; it is not reported as a failure.
            throw e
        } catch (e: Exception) {
            // Exceptions with no message still produce a non-null error text.
            val msg = e.message ?: "EPG refresh failed"
            _lastEpgError.value = PipelineError(profile.id, msg)
            EpgRefreshResult.Failure(msg)
        }
    }

    /**
     * Refreshes the profile's guide unless it was refreshed within [maxAgeMs]. Returns null when
     * the refresh is skipped.
     *
     * Skips ONLY when `0 <= age < maxAgeMs`; a future marker means the clock moved, so the guide
     * is refreshed and `markEpgRefreshed` re-anchors it.
     */
    suspend fun refreshIfStale(
        profile: ProfileEntity,
        maxAgeMs: Long = DEFAULT_MAX_AGE_MS,
    ): EpgRefreshResult? {
        // No guide refresh until the playlist has been refreshed at least once.
        if (profile.lastRefreshedAt == null) return null
        val now = nowProvider()
        // A clock below the sanity floor makes the age meaningless, so refresh anyway.
        if (now >= CLOCK_SANITY_FLOOR_MS) {
            profile.epgLastRefreshedAt?.let {
                val age = now - it
                // With the default 6h, a guide stamped 7h ago refreshes and one stamped 2h ago is
                // skipped. A negative age (a marker in the future) falls outside the range and
                // refreshes.
                if (age in 0 until maxAgeMs) return null
            }
        }
        return refresh(profile)
    }

    // In-flight exclusion: a second concurrent refresh for the same profile fetches nothing.
    // Mutex (not synchronized) because refresh() suspends.
    private val inFlightGuard = Mutex()
    /**
     * HashSet is not thread-safe, so it is only read or changed while holding inFlightGuard.
     */
    private val inFlightProfileIds = HashSet<Long>()

    companion object {
        private const val PROFILE_DELETED_MESSAGE = "Profile was deleted during the refresh"
        /** Rolling EPG retention window (12h). */
        private const val RETENTION_MS: Long = 12L * 60 * 60 * 1000
        /** Forward horizon (48h); programmes starting beyond it are not stored. */
        private const val FORWARD_HORIZON_MS: Long = RETENTION_MS * 4
        /** Fraction of skipped events above which the previous guide is kept (10%). */
        private const val SKIPPED_FAILURE_FRACTION: Double = 0.1
        /** Default staleness TTL for [refreshIfStale] (6h). */
        const val DEFAULT_MAX_AGE_MS: Long = 6L * 60 * 60 * 1000
        /**
         * Wall on qualifying programmes per feed. Exceeding it fails the refresh with a distinct
         * reason and the previous guide is kept.
         */
        private const val MAX_ROWS: Int = 500_000
        private const val CLOCK_WRONG_MESSAGE = "Device clock appears wrong — guide refresh skipped"
        /**
         * Lowest plausible "now" (2026-01-01T00:00:00Z). Anything below this means the clock is
         * unsynced/rolled back — and the retention window computed from it would be nonsense.
         */
        private const val CLOCK_SANITY_FLOOR_MS: Long = 1_767_225_600_000L
    }

    /**
     * For example, 3 yields " (3 with no derivable end)" and 0 yields an empty suffix.
     */
    internal fun derivationSuffix(derivationDropped: Int): String =
        if (derivationDropped > 0) " ($derivationDropped with no derivable end)" else ""
}
