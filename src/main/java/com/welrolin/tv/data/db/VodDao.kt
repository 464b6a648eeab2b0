package com.welrolin.tv.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

/** DAO for the VOD catalogue (movies/series/categories). */
@Dao
interface VodDao {
    /**
     * Replace the profile's full catalogue in one transaction, without dropping the episode
     * cache or the `episodesFetchedAtMs` timestamp of series that are still in the catalogue.
     *
     * Series that still exist keep their episode fetch timestamp, and their server last-modified
     * tag when the new row has none; series that left the catalogue get their cached episodes
     * dropped.
     */
    @Transaction
    suspend fun replaceCatalogue(
        profileId: Long,
        categories: List<VodCategoryEntity>,
        movies: List<MovieEntity>,
        series: List<SeriesEntity>,
    ) {
        // Duplicate stable keys collapse here; the merge below still handles each incoming row on
        // its own.
        val incomingKeys = series.map { it.stableKey }.toSet()
        // Orphans: cached episodes for series this catalogue no longer carries.
        val orphanKeys = episodeSeriesKeys(profileId) - incomingKeys
        // Read before deleteSeries below; once the rows are deleted there is nothing left to merge
        // from.
        val existing = allSeries(profileId).associateBy { it.stableKey }
        val mergedSeries = series.map { entity ->
            val previous = existing[entity.stableKey]
            if (previous != null) {
                // episodesFetchedAtMs always comes from the stored row, so a value on the incoming
                // entity is ignored. Example: stored 1000 and incoming 0 gives 1000.
                entity.copy(
                    episodesFetchedAtMs = previous.episodesFetchedAtMs,
                    // Keep the tag from the previous sync when the new row carries none.
                    serverLastModifiedS = entity.serverLastModifiedS ?: previous.serverLastModifiedS,
                )
            } else {
                // A series seen for the first time keeps whatever timestamps the caller set.
                entity
            }
        }
        // The whole profile is cleared before inserting, so items absent from the new lists
        // disappear. Everything runs in one transaction, so a failure keeps the old catalogue.
        deleteVodCategories(profileId)
        deleteMovies(profileId)
        deleteSeries(profileId)
        // Each chunk binds 500 keys plus profileId, which stays under SQLite's bound-variable
        // limit. An empty orphan set runs no query.
        orphanKeys.chunked(500).forEach { deleteEpisodesForSeriesKeys(profileId, it) }
        insertVodCategories(categories)
        // Inserts go in batches of 2000 rows; the batching does not change what gets stored.
        movies.chunked(2000).forEach { insertMovies(it) }
        mergedSeries.chunked(2000).forEach { insertSeries(it) }
    }

    /**
     * On a primary-key clash, the incoming row replaces the stored one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertVodCategories(items: List<VodCategoryEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMovies(items: List<MovieEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSeries(items: List<SeriesEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertEpisodes(items: List<EpisodeEntity>)

    @Query("DELETE FROM episodes WHERE profileId = :profileId AND seriesStableKey IN (:keys)")
    suspend fun deleteEpisodesForSeriesKeys(profileId: Long, keys: List<String>)

    @Query("DELETE FROM vod_categories WHERE profileId = :profileId")
    suspend fun deleteVodCategories(profileId: Long)

    @Query("DELETE FROM movies WHERE profileId = :profileId")
    suspend fun deleteMovies(profileId: Long)

    @Query("DELETE FROM series WHERE profileId = :profileId")
    suspend fun deleteSeries(profileId: Long)

    @Query("DELETE FROM episodes WHERE profileId = :profileId")
    suspend fun deleteEpisodes(profileId: Long)

    /** Keys of the series that have cached episodes. */
    @Query("SELECT DISTINCT seriesStableKey FROM episodes WHERE profileId = :profileId")
    suspend fun episodeSeriesKeys(profileId: Long): List<String>

    /**
     * Matches at most the rows with this key; if the series is missing, nothing changes.
     */
    @Query("UPDATE series SET episodesFetchedAtMs = :at WHERE profileId = :profileId AND stableKey = :stableKey")
    suspend fun markEpisodesFetched(profileId: Long, stableKey: String, at: Long)

    @Query("SELECT * FROM vod_categories WHERE profileId = :profileId AND kind = :kind ORDER BY sortIndex")
    fun observeVodCategories(profileId: Long, kind: String): Flow<List<VodCategoryEntity>>

    @Query("SELECT * FROM movies WHERE profileId = :profileId AND categoryKey = :categoryKey ORDER BY id")
    fun observeMovies(profileId: Long, categoryKey: String): Flow<List<MovieEntity>>

    @Query("SELECT * FROM series WHERE profileId = :profileId AND categoryKey = :categoryKey ORDER BY id")
    fun observeSeries(profileId: Long, categoryKey: String): Flow<List<SeriesEntity>>

    @Query("SELECT COUNT(*) FROM movies WHERE profileId = :profileId")
    suspend fun movieCount(profileId: Long): Int

    @Query("SELECT COUNT(*) FROM series WHERE profileId = :profileId")
    suspend fun seriesCount(profileId: Long): Int

    /** Point lookup of one movie by its stable key. */
    @Query("SELECT * FROM movies WHERE profileId = :profileId AND stableKey = :stableKey LIMIT 1")
    suspend fun movieByKey(profileId: Long, stableKey: String): MovieEntity?

    /** Series twin of [movieByKey]. */
    @Query("SELECT * FROM series WHERE profileId = :profileId AND stableKey = :stableKey LIMIT 1")
    suspend fun seriesByKey(profileId: Long, stableKey: String): SeriesEntity?

    /** One episode row by its stable key. */
    @Query("SELECT * FROM episodes WHERE profileId = :profileId AND stableKey = :stableKey LIMIT 1")
    suspend fun episodeByKey(profileId: Long, stableKey: String): EpisodeEntity?

    /** One page of a movie category's posters. */
    @Query("SELECT * FROM movies WHERE profileId = :profileId AND categoryKey = :categoryKey ORDER BY id LIMIT :limit OFFSET :offset")
    fun observeMoviePage(profileId: Long, categoryKey: String, limit: Int, offset: Int): Flow<List<MoviePoster>>

    /** Series twin of [observeMoviePage]. */
    @Query("SELECT * FROM series WHERE profileId = :profileId AND categoryKey = :categoryKey ORDER BY id LIMIT :limit OFFSET :offset")
    fun observeSeriesPage(profileId: Long, categoryKey: String, limit: Int, offset: Int): Flow<List<SeriesPoster>>

    /** Lookup rows for every movie of the profile. */
    @Query("SELECT * FROM movies WHERE profileId = :profileId")
    fun observeMovieLookups(profileId: Long): Flow<List<ContinueLookup>>

    /** Series twin of [observeMovieLookups]. */
    @Query("SELECT stableKey, name, posterUrl, 0 AS isAdult FROM series WHERE profileId = :profileId")
    fun observeSeriesLookups(profileId: Long): Flow<List<ContinueLookup>>

    /** `plot`/`year`/`rating`/`containerExtension` are `null` when the caller has no
     * new value; a null keeps the previously stored value. */
    @Query(
        """
        UPDATE movies SET plot = COALESCE(:plot, plot), year = COALESCE(:year, year),
        rating = COALESCE(:rating, rating), containerExtension = COALESCE(:containerExtension, containerExtension),
        detailFetchedAtMs = :at
        WHERE profileId = :profileId AND stableKey = :stableKey
        """
    )
    /**
     * COALESCE means this call can never set these fields back to null, while detailFetchedAtMs is
     * always overwritten.
     */
    suspend fun updateMovieDetail(
        profileId: Long,
        stableKey: String,
        plot: String?,
        year: Int?,
        rating: String?,
        containerExtension: String?,
        at: Long,
    )

    /** Streams a series' episodes ordered by season, then episode. */
    @Query("SELECT * FROM episodes WHERE profileId = :profileId AND seriesStableKey = :seriesStableKey ORDER BY season, episodeNum")
    fun observeEpisodes(profileId: Long, seriesStableKey: String): Flow<List<EpisodeEntity>>

    /** Atomic re-cache of one series' episodes (delete + insert in one transaction). */
    @Transaction
    suspend fun replaceEpisodes(profileId: Long, seriesStableKey: String, items: List<EpisodeEntity>) {
        // Delete first so episodes dropped on the server disappear. An empty items list leaves the
        // series with no cached episodes.
        deleteEpisodesForSeries(profileId, seriesStableKey)
        items.chunked(2000).forEach { insertEpisodes(it) }
    }

    @Query("DELETE FROM episodes WHERE profileId = :profileId AND seriesStableKey = :seriesStableKey")
    suspend fun deleteEpisodesForSeries(profileId: Long, seriesStableKey: String)

    @Query("SELECT * FROM movies WHERE profileId = :profileId ORDER BY id")
    fun observeAllMovies(profileId: Long): Flow<List<MovieEntity>>

    /** Same list, non-reactive. */
    @Query("SELECT * FROM movies WHERE profileId = :profileId")
    suspend fun allMovies(profileId: Long): List<MovieEntity>

    @Query("SELECT * FROM series WHERE profileId = :profileId ORDER BY id")
    fun observeAllSeries(profileId: Long): Flow<List<SeriesEntity>>

    /** One-shot twin — see [allMovies]. */
    @Query("SELECT * FROM series WHERE profileId = :profileId")
    suspend fun allSeries(profileId: Long): List<SeriesEntity>

    @Query("SELECT * FROM episodes WHERE profileId = :profileId")
    fun observeAllEpisodes(profileId: Long): Flow<List<EpisodeEntity>>

    /** Every movie of the profile, as the Sports view's poster rows. */
    @Query("SELECT stableKey, name, posterUrl, categoryKey, isAdult FROM movies WHERE profileId = :profileId")
    fun observeSportsMovies(profileId: Long): Flow<List<SportsMovie>>

    /**
     * Substring match on the name; the caller escapes %, _ and \ in q with a backslash, so q
     * matches literally. At most 100 rows are returned.
     */
    @Query("SELECT * FROM movies WHERE profileId = :profileId AND name LIKE '%' || :q || '%' ESCAPE '\\' ORDER BY id LIMIT 100")
    suspend fun searchMovies(profileId: Long, q: String): List<MovieEntity>

    @Query("SELECT * FROM series WHERE profileId = :profileId AND name LIKE '%' || :q || '%' ESCAPE '\\' ORDER BY id LIMIT 100")
    suspend fun searchSeries(profileId: Long, q: String): List<SeriesEntity>

    /** Reactive episode lookups (season/episode stamps for Continue Watching). */
    @Query("SELECT stableKey, seriesStableKey, season, episodeNum, title FROM episodes WHERE profileId = :profileId")
    fun observeEpisodeLookups(profileId: Long): Flow<List<EpisodeLookup>>
}
