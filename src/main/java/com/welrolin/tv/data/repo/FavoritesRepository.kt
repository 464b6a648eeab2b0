/*
 * Manages favorites for each profile through a FavoriteDao, where one favorite is identified by
 * profileId, itemType and itemKey together. toggle flips whether an item is a favorite, and three
 * methods pass on the DAO's Flows of that profile's favorite channels, movies and series.
 */
package com.welrolin.tv.data.repo

import com.welrolin.tv.data.db.ChannelEntity
import com.welrolin.tv.data.db.FavoriteDao
import com.welrolin.tv.data.db.FavoriteEntity
import com.welrolin.tv.data.db.MovieEntity
import com.welrolin.tv.data.db.SeriesEntity
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

@Singleton
class FavoritesRepository @Inject constructor(
    private val favoriteDao: FavoriteDao,
) {
    /** Add the favorite if it isn't there, remove it if it is. */
    suspend fun toggle(profileId: Long, itemType: String, itemKey: String) {
        // The existence check picks the branch, so calling toggle twice returns the item to its
        // starting state.
        if (favoriteDao.isFavorite(profileId, itemType, itemKey)) {
            favoriteDao.remove(profileId, itemType, itemKey)
        } else {
            // The last argument is the current wall-clock time in epoch milliseconds.
            favoriteDao.add(
                FavoriteEntity(
                    profileId,
                    itemType,
                    itemKey,
                    System.currentTimeMillis(),
                ),
            )
        }
    }

    /**
     * These Flows come straight from the DAO, with no filtering or mapping added here.
     */
    fun channels(profileId: Long): Flow<List<ChannelEntity>> =
        favoriteDao.observeFavoriteChannels(profileId)

    fun movies(profileId: Long): Flow<List<MovieEntity>> =
        favoriteDao.observeFavoriteMovies(profileId)

    fun series(profileId: Long): Flow<List<SeriesEntity>> =
        favoriteDao.observeFavoriteSeries(profileId)
}
