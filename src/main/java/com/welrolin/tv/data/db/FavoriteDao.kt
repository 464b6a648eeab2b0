/*
 * Keeps each profile's favorites as rows matched on profileId, itemType and itemKey. Writes go
 * through add and remove, and the observe queries join favorites back to movies, series or
 * channels by stableKey, so Room re-emits those lists when either joined table changes.
 */
package com.welrolin.tv.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface FavoriteDao {

    /**
     * EXISTS yields 0 or 1, read as Boolean, and is true only when all three columns match.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM favorites WHERE profileId = :profileId AND itemType = :itemType AND itemKey = :itemKey)")
    suspend fun isFavorite(profileId: Long, itemType: String, itemKey: String): Boolean

    /**
     * An insert that conflicts on a primary or unique key replaces the old row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun add(fav: FavoriteEntity)

    @Query("DELETE FROM favorites WHERE profileId = :profileId AND itemType = :itemType AND itemKey = :itemKey")
    suspend fun remove(profileId: Long, itemType: String, itemKey: String)

    /**
     * Only 'MOVIE' rows whose itemKey matches a movie of the same profile are returned, with no
     * ORDER BY.
     */
    @Query(
        "SELECT m.* FROM movies m " +
            "JOIN favorites f ON f.profileId = m.profileId AND f.itemKey = m.stableKey AND f.itemType = 'MOVIE' " +
            "WHERE m.profileId = :profileId",
    )
    fun observeFavoriteMovies(profileId: Long): Flow<List<MovieEntity>>

    @Query(
        "SELECT s.* FROM series s " +
            "JOIN favorites f ON f.profileId = s.profileId AND f.itemKey = s.stableKey AND f.itemType = 'SERIES' " +
            "WHERE s.profileId = :profileId",
    )
    fun observeFavoriteSeries(profileId: Long): Flow<List<SeriesEntity>>

    @Query(
        "SELECT c.* FROM channels c " +
            "JOIN favorites f ON f.profileId = c.profileId AND f.itemKey = c.stableKey AND f.itemType = 'CHANNEL' " +
            "WHERE c.profileId = :profileId",
    )
    fun observeFavoriteChannels(profileId: Long): Flow<List<ChannelEntity>>

    /**
     * Clears only favorites; the catalog tables are untouched.
     */
    @Query("DELETE FROM favorites WHERE profileId = :profileId")
    suspend fun deleteForProfile(profileId: Long)
}
