package com.welrolin.tv.data.repo

import com.welrolin.tv.data.db.EpisodeEntity
import com.welrolin.tv.data.db.MovieEntity
import com.welrolin.tv.data.db.ProfileDao
import com.welrolin.tv.data.db.ProfileEntity
import com.welrolin.tv.data.db.ProfileType
import com.welrolin.tv.data.db.SeriesEntity
import com.welrolin.tv.data.db.VodCategoryEntity
import com.welrolin.tv.data.db.VodDao
import com.welrolin.tv.data.xtream.XtreamCategory
import com.welrolin.tv.data.xtream.XtreamClient
import com.welrolin.tv.data.xtream.XtreamCreds
import com.welrolin.tv.data.xtream.XtreamVodUnavailableException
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

/**
 * The movie and series catalogue of an Xtream profile, the episodes of a series and a movie's
 * details. Like the live catalogue, everything is fetched first and replaced in one transaction,
 * so a failed refresh keeps the previous catalogue. Movies, series and episodes are keyed
 * `xtream:<id>` with the panel's stream, series or episode id, as channels are.
 */
@Singleton
class VodRepository @Inject constructor(
    private val vodDao: VodDao,
    private val profileDao: ProfileDao,
    private val xtream: XtreamClient,
) {
    private val _lastVodError = MutableStateFlow<PipelineError?>(null)

    /** The most recent catalogue refresh failure, or null once a refresh succeeds. */
    val lastVodError: StateFlow<PipelineError?> = _lastVodError

    /** Bumped on every successful refresh so search can run again. */
    private val _refreshTick = MutableStateFlow(0)
    val refreshTick: StateFlow<Int> = _refreshTick

    private val inFlightGuard = Mutex()
    private val inFlightProfileIds = HashSet<Long>()

    /** Refreshes the catalogue unless a refresh for the same profile is already running. */
    suspend fun refresh(profile: ProfileEntity): VodRefreshResult {
        if (profile.type != ProfileType.XTREAM) return VodRefreshResult.Failure(NOT_XTREAM_MESSAGE)
        val claimed = inFlightGuard.withLock { inFlightProfileIds.add(profile.id) }
        if (!claimed) return VodRefreshResult.Failure(IN_FLIGHT_MESSAGE)
        try {
            return refreshClaimed(profile)
        } finally {
            withContext(NonCancellable) {
                inFlightGuard.withLock { inFlightProfileIds.remove(profile.id) }
            }
        }
    }

    /**
     * Refreshes an Xtream profile's catalogue when it was never fetched or was fetched at least
     * [maxAgeMs] ago; returns null otherwise, and until the live catalogue has been loaded once.
     */
    suspend fun refreshIfStale(
        profile: ProfileEntity,
        maxAgeMs: Long = 24L * 60 * 60 * 1000,
    ): VodRefreshResult? {
        if (profile.type != ProfileType.XTREAM || profile.lastRefreshedAt == null) return null
        val fetchedAt = profile.vodLastRefreshedAt
        if (fetchedAt != null && System.currentTimeMillis() - fetchedAt in 0 until maxAgeMs) return null
        return refresh(profile)
    }

    private suspend fun refreshClaimed(profile: ProfileEntity): VodRefreshResult = withContext(Dispatchers.IO) {
        try {
            val creds = credsOf(profile)
            // An account without movies (or without series) answers with an account envelope:
            // that half stays empty. Only when both are missing does the refresh fail.
            val movieParts = orUnavailable { xtream.vodCategories(creds) to xtream.vodStreams(creds) }
            val seriesParts = orUnavailable { xtream.seriesCategories(creds) to xtream.seriesList(creds) }
            if (movieParts == null && seriesParts == null) throw XtreamVodUnavailableException(UNAVAILABLE_MESSAGE)

            val movies = movieParts?.second.orEmpty().distinctBy { it.streamId }.map { m ->
                MovieEntity(
                    profileId = profile.id,
                    categoryKey = m.categoryId ?: UNCATEGORIZED_KEY,
                    streamId = m.streamId,
                    name = m.name,
                    posterUrl = m.iconUrl,
                    containerExtension = m.containerExtension,
                    rating = m.rating,
                    year = m.year,
                    addedAtMs = m.addedAtMs,
                    plot = m.plot,
                    detailFetchedAtMs = null,
                    isAdult = m.isAdult,
                    stableKey = "xtream:${m.streamId}",
                )
            }
            val series = seriesParts?.second.orEmpty().distinctBy { it.seriesId }.map { s ->
                SeriesEntity(
                    profileId = profile.id,
                    categoryKey = s.categoryId ?: UNCATEGORIZED_KEY,
                    seriesId = s.seriesId,
                    name = s.name,
                    posterUrl = s.cover,
                    plot = s.plot,
                    rating = s.rating,
                    year = s.year,
                    serverLastModifiedS = s.lastModifiedSec,
                    episodesFetchedAtMs = null,
                    stableKey = "xtream:${s.seriesId}",
                )
            }
            val categories = categoriesOf(profile.id, "MOVIE", movieParts?.first.orEmpty(), movies.map { it.categoryKey }) +
                categoriesOf(profile.id, "SERIES", seriesParts?.first.orEmpty(), series.map { it.categoryKey })

            // The profile may have been deleted while the fetch was in flight.
            if (profileDao.getById(profile.id) == null) return@withContext VodRefreshResult.Failure(PROFILE_DELETED_MESSAGE)
            vodDao.replaceCatalogue(profile.id, categories, movies, series)
            profileDao.markVodRefreshed(profile.id, System.currentTimeMillis())
            _lastVodError.value = null
            _refreshTick.value = _refreshTick.value + 1
            VodRefreshResult.Success(movies.size, series.size)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            val error = e.message ?: "Catalogue refresh failed"
            _lastVodError.value = PipelineError(profile.id, error)
            VodRefreshResult.Failure(error)
        }
    }

    /**
     * Fetches the series' episodes unless they were fetched after the series last changed on the
     * panel; the rows are then observed from Room.
     */
    suspend fun ensureEpisodes(profile: ProfileEntity, series: SeriesEntity): Result<Unit> = vodCall {
        val fetchedAt = series.episodesFetchedAtMs
        val changedAtMs = series.serverLastModifiedS?.times(1000)
        if (fetchedAt != null && (changedAtMs == null || changedAtMs <= fetchedAt)) return@vodCall
        val info = xtream.seriesInfo(credsOf(profile), series.seriesId)
        val episodes = info.episodes.map { e ->
            EpisodeEntity(
                profileId = profile.id,
                seriesStableKey = series.stableKey,
                episodeId = e.id,
                season = e.season,
                episodeNum = e.episodeNum,
                title = e.title,
                containerExtension = e.containerExtension,
                durationSecs = e.durationSec,
                plot = e.plot,
                stableKey = "xtream:${e.id}",
            )
        }
        vodDao.replaceEpisodes(profile.id, series.stableKey, episodes)
        vodDao.markEpisodesFetched(profile.id, series.stableKey, System.currentTimeMillis())
    }

    /** Fills a movie's plot, year, rating and container from `get_vod_info`, once. */
    suspend fun ensureMovieDetail(profile: ProfileEntity, movie: MovieEntity): Result<Unit> = vodCall {
        if (movie.detailFetchedAtMs != null) return@vodCall
        val info = xtream.vodInfo(credsOf(profile), movie.streamId)
        vodDao.updateMovieDetail(
            profile.id, movie.stableKey, info.plot, info.year, info.rating, info.containerExtension,
            System.currentTimeMillis(),
        )
    }

    private suspend fun vodCall(block: suspend () -> Unit): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            Result.success(block())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    private suspend fun <T> orUnavailable(block: suspend () -> T): T? =
        try {
            block()
        } catch (_: XtreamVodUnavailableException) {
            null
        }

    /** The panel's categories in its order, then any key an item uses that the panel didn't list. */
    private fun categoriesOf(
        profileId: Long,
        kind: String,
        listed: List<XtreamCategory>,
        usedKeys: List<String>,
    ): List<VodCategoryEntity> {
        val names = LinkedHashMap<String, String>()
        listed.forEach { names.putIfAbsent(it.id, it.name) }
        usedKeys.forEach { key -> names.getOrPut(key) { if (key == UNCATEGORIZED_KEY) UNCATEGORIZED_NAME else key } }
        return names.entries.mapIndexed { index, (key, name) ->
            VodCategoryEntity(profileId = profileId, kind = kind, key = key, name = name, sortIndex = index)
        }
    }

    private fun credsOf(profile: ProfileEntity) = XtreamCreds(
        XtreamClient.normalizeServer(profile.source),
        profile.username.orEmpty(),
        profile.password.orEmpty(),
    )

    private companion object {
        const val PROFILE_DELETED_MESSAGE = "Profile was deleted during the refresh"
        const val NOT_XTREAM_MESSAGE = "Movies and series come from Xtream profiles only"
        const val IN_FLIGHT_MESSAGE = "A catalogue refresh is already running"
        const val UNAVAILABLE_MESSAGE = "This account doesn't include movies or series"
    }
}
