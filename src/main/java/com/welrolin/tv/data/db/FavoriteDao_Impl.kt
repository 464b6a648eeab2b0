/*
 * Keeps per-profile favorites, each row naming an item by a type string and a key, and reads them
 * back as movies, series or channels. Point lookups and writes run through performSuspending. The
 * three observe methods join favorites to the item table on profile id and stableKey with a fixed
 * type string, and they return Flows that re-run when either joined table changes. Every statement
 * is closed in finally.
 */
package com.welrolin.tv.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Room implementation of FavoriteDao, written by hand in the form Room 2.8 generates (no annotation
 * processor runs in this build). Each method runs the SQL of its annotation in FavoriteDao.
 */
@Suppress("ASSIGNED_BUT_NEVER_ACCESSED_VARIABLE", "LocalVariableName", "MayBeConstant",
    "RedundantVisibilityModifier", "RedundantUnitReturnType", "REDUNDANT_PROJECTION",
    "RemoveRedundantBackticks", "SqlUnresolvedReference", "SqlResolve", "UNCHECKED_CAST",
    "RemoveExplicitTypeArguments", "ConvertSecondaryConstructorToPrimary",
    "KotlinRedundantDiagnosticSuppress")
public class FavoriteDao_Impl(
  __db: RoomDatabase,
) : FavoriteDao {
  /**
   * Database every method borrows a connection from.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init; add passes it a single entity.
   */
  private val __insertAdapterOfFavoriteEntity: EntityInsertAdapter<FavoriteEntity>

  init {
    this.__db = __db
    this.__insertAdapterOfFavoriteEntity = object : EntityInsertAdapter<FavoriteEntity>() {
      // With OR REPLACE, a row that conflicts with a unique constraint on favorites is deleted and
      // this one inserted, so where such a constraint covers these columns, adding an existing
      // favorite again refreshes it instead of throwing. There is no id column, so SQLite has no
      // key to assign.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `favorites` (`profileId`,`itemType`,`itemKey`,`addedAt`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: FavoriteEntity) {
        // Four placeholders are bound in the listed column order, profileId first.
        statement.bindLong(1, entity.profileId)
        statement.bindText(2, entity.itemType)
        statement.bindText(3, entity.itemKey)
        // addedAt is stored exactly as the caller set it; this binder adds no clock value.
        statement.bindLong(4, entity.addedAt)
      }
    }
  }

  public override suspend fun isFavorite(
    profileId: Long,
    itemType: String,
    itemKey: String,
  ): Boolean {
    // EXISTS yields exactly one row, holding 1 if any favorite matches all three values and 0
    // otherwise, and SQLite stops at the first match.
    val _sql: String = "SELECT EXISTS(SELECT 1 FROM favorites WHERE profileId = ? AND itemType = ? AND itemKey = ?)"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, profileId)
        _argIndex = 2
        _stmt.bindText(_argIndex, itemType)
        _argIndex = 3
        _stmt.bindText(_argIndex, itemKey)
        val _result: Boolean
        if (_stmt.step()) {
          val _tmp_1: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          // Any nonzero value counts as true, so the 1 from EXISTS becomes true.
          _tmp_1 = _tmp != 0
          _result = _tmp_1
        } else {
          // Reached only if step finds no row, which leaves the answer false.
          _result = false
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Inserts one favorite on a write connection inside its own transaction; the OR REPLACE rule of
   * the adapter decides what happens to a conflicting row.
   */
  public override suspend fun add(fav: FavoriteEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfFavoriteEntity.insert(_connection, fav)
  }

  public override suspend fun remove(
    profileId: Long,
    itemType: String,
    itemKey: String,
  ): Unit {
    // All three values must match, so removing a key under type "MOVIE" leaves a row with the same
    // key under "SERIES"; a favorite that does not exist deletes nothing and raises no error.
    val _sql: String = "DELETE FROM favorites WHERE profileId = ? AND itemType = ? AND itemKey = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, profileId)
        _argIndex = 2
        _stmt.bindText(_argIndex, itemType)
        _argIndex = 3
        _stmt.bindText(_argIndex, itemKey)
        // One step runs the DELETE; its boolean result is not used.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeFavoriteMovies(profileId: Long): Flow<List<MovieEntity>> {
    // The inner join drops a favorite whose key has no movie with that stableKey in the same
    // profile, and it ignores favorites rows stored under any type other than 'MOVIE'. There is no
    // ORDER BY, so list order is unspecified.
    val _sql: String = "SELECT m.* FROM movies m JOIN favorites f ON f.profileId = m.profileId AND f.itemKey = m.stableKey AND f.itemType = 'MOVIE' WHERE m.profileId = ?"
    // Both tables are watched, so the flow emits again after a favorite is added or removed and
    // after movies rows change, for any profile.
    return createFlow(__db, false, arrayOf("movies", "favorites")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, profileId)
        // Only m.* columns come back, so these names resolve to the movie's columns and the
        // favorites table's own profileId does not collide.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
        val _columnIndexOfCategoryKey: Int = getColumnIndexOrThrow(_stmt, "categoryKey")
        val _columnIndexOfStreamId: Int = getColumnIndexOrThrow(_stmt, "streamId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPosterUrl: Int = getColumnIndexOrThrow(_stmt, "posterUrl")
        val _columnIndexOfContainerExtension: Int = getColumnIndexOrThrow(_stmt, "containerExtension")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfAddedAtMs: Int = getColumnIndexOrThrow(_stmt, "addedAtMs")
        val _columnIndexOfPlot: Int = getColumnIndexOrThrow(_stmt, "plot")
        val _columnIndexOfDetailFetchedAtMs: Int = getColumnIndexOrThrow(_stmt, "detailFetchedAtMs")
        val _columnIndexOfIsAdult: Int = getColumnIndexOrThrow(_stmt, "isAdult")
        val _columnIndexOfStableKey: Int = getColumnIndexOrThrow(_stmt, "stableKey")
        val _result: MutableList<MovieEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: MovieEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpProfileId: Long
          _tmpProfileId = _stmt.getLong(_columnIndexOfProfileId)
          val _tmpCategoryKey: String
          _tmpCategoryKey = _stmt.getText(_columnIndexOfCategoryKey)
          val _tmpStreamId: Int
          _tmpStreamId = _stmt.getLong(_columnIndexOfStreamId).toInt()
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpPosterUrl: String?
          if (_stmt.isNull(_columnIndexOfPosterUrl)) {
            _tmpPosterUrl = null
          } else {
            _tmpPosterUrl = _stmt.getText(_columnIndexOfPosterUrl)
          }
          val _tmpContainerExtension: String?
          if (_stmt.isNull(_columnIndexOfContainerExtension)) {
            _tmpContainerExtension = null
          } else {
            _tmpContainerExtension = _stmt.getText(_columnIndexOfContainerExtension)
          }
          val _tmpRating: String?
          if (_stmt.isNull(_columnIndexOfRating)) {
            _tmpRating = null
          } else {
            _tmpRating = _stmt.getText(_columnIndexOfRating)
          }
          // year and the two millisecond timestamps are nullable, so each is tested with isNull
          // before getLong; without that test a NULL would come back as 0.
          val _tmpYear: Int?
          if (_stmt.isNull(_columnIndexOfYear)) {
            _tmpYear = null
          } else {
            _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
          }
          val _tmpAddedAtMs: Long?
          if (_stmt.isNull(_columnIndexOfAddedAtMs)) {
            _tmpAddedAtMs = null
          } else {
            _tmpAddedAtMs = _stmt.getLong(_columnIndexOfAddedAtMs)
          }
          val _tmpPlot: String?
          if (_stmt.isNull(_columnIndexOfPlot)) {
            _tmpPlot = null
          } else {
            _tmpPlot = _stmt.getText(_columnIndexOfPlot)
          }
          val _tmpDetailFetchedAtMs: Long?
          if (_stmt.isNull(_columnIndexOfDetailFetchedAtMs)) {
            _tmpDetailFetchedAtMs = null
          } else {
            _tmpDetailFetchedAtMs = _stmt.getLong(_columnIndexOfDetailFetchedAtMs)
          }
          // isAdult has no null check: it is read as an integer, and any nonzero value means true.
          val _tmpIsAdult: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsAdult).toInt()
          _tmpIsAdult = _tmp != 0
          val _tmpStableKey: String
          _tmpStableKey = _stmt.getText(_columnIndexOfStableKey)
          // Fourteen positional arguments in MovieEntity's constructor order; adding a movie
          // column means adding it both here and to the index lookups above.
          _item = MovieEntity(_tmpId,_tmpProfileId,_tmpCategoryKey,_tmpStreamId,_tmpName,_tmpPosterUrl,_tmpContainerExtension,_tmpRating,_tmpYear,_tmpAddedAtMs,_tmpPlot,_tmpDetailFetchedAtMs,_tmpIsAdult,_tmpStableKey)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeFavoriteSeries(profileId: Long): Flow<List<SeriesEntity>> {
    // Same join shape as observeFavoriteMovies, against series with type 'SERIES'; only series
    // present in the same profile appear.
    val _sql: String = "SELECT s.* FROM series s JOIN favorites f ON f.profileId = s.profileId AND f.itemKey = s.stableKey AND f.itemType = 'SERIES' WHERE s.profileId = ?"
    // Watches series and favorites, re-running after changes to either.
    return createFlow(__db, false, arrayOf("series", "favorites")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, profileId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
        val _columnIndexOfCategoryKey: Int = getColumnIndexOrThrow(_stmt, "categoryKey")
        val _columnIndexOfSeriesId: Int = getColumnIndexOrThrow(_stmt, "seriesId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPosterUrl: Int = getColumnIndexOrThrow(_stmt, "posterUrl")
        val _columnIndexOfPlot: Int = getColumnIndexOrThrow(_stmt, "plot")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        // serverLastModifiedS and episodesFetchedAtMs are nullable Longs that stay null when the
        // column is NULL.
        val _columnIndexOfServerLastModifiedS: Int = getColumnIndexOrThrow(_stmt, "serverLastModifiedS")
        val _columnIndexOfEpisodesFetchedAtMs: Int = getColumnIndexOrThrow(_stmt, "episodesFetchedAtMs")
        val _columnIndexOfStableKey: Int = getColumnIndexOrThrow(_stmt, "stableKey")
        val _result: MutableList<SeriesEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: SeriesEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpProfileId: Long
          _tmpProfileId = _stmt.getLong(_columnIndexOfProfileId)
          val _tmpCategoryKey: String
          _tmpCategoryKey = _stmt.getText(_columnIndexOfCategoryKey)
          val _tmpSeriesId: Int
          _tmpSeriesId = _stmt.getLong(_columnIndexOfSeriesId).toInt()
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpPosterUrl: String?
          if (_stmt.isNull(_columnIndexOfPosterUrl)) {
            _tmpPosterUrl = null
          } else {
            _tmpPosterUrl = _stmt.getText(_columnIndexOfPosterUrl)
          }
          val _tmpPlot: String?
          if (_stmt.isNull(_columnIndexOfPlot)) {
            _tmpPlot = null
          } else {
            _tmpPlot = _stmt.getText(_columnIndexOfPlot)
          }
          val _tmpRating: String?
          if (_stmt.isNull(_columnIndexOfRating)) {
            _tmpRating = null
          } else {
            _tmpRating = _stmt.getText(_columnIndexOfRating)
          }
          val _tmpYear: Int?
          if (_stmt.isNull(_columnIndexOfYear)) {
            _tmpYear = null
          } else {
            _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
          }
          val _tmpServerLastModifiedS: Long?
          if (_stmt.isNull(_columnIndexOfServerLastModifiedS)) {
            _tmpServerLastModifiedS = null
          } else {
            _tmpServerLastModifiedS = _stmt.getLong(_columnIndexOfServerLastModifiedS)
          }
          val _tmpEpisodesFetchedAtMs: Long?
          if (_stmt.isNull(_columnIndexOfEpisodesFetchedAtMs)) {
            _tmpEpisodesFetchedAtMs = null
          } else {
            _tmpEpisodesFetchedAtMs = _stmt.getLong(_columnIndexOfEpisodesFetchedAtMs)
          }
          val _tmpStableKey: String
          _tmpStableKey = _stmt.getText(_columnIndexOfStableKey)
          // Twelve positional arguments in SeriesEntity's constructor order.
          _item = SeriesEntity(_tmpId,_tmpProfileId,_tmpCategoryKey,_tmpSeriesId,_tmpName,_tmpPosterUrl,_tmpPlot,_tmpRating,_tmpYear,_tmpServerLastModifiedS,_tmpEpisodesFetchedAtMs,_tmpStableKey)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeFavoriteChannels(profileId: Long): Flow<List<ChannelEntity>> {
    // Channels are joined under type 'CHANNEL' on stableKey rather than id, so a favorite still
    // matches after channels are deleted and reinserted with new ids, as long as the stable key
    // stays the same.
    val _sql: String = "SELECT c.* FROM channels c JOIN favorites f ON f.profileId = c.profileId AND f.itemKey = c.stableKey AND f.itemType = 'CHANNEL' WHERE c.profileId = ?"
    return createFlow(__db, false, arrayOf("channels", "favorites")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, profileId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
        val _columnIndexOfCategoryKey: Int = getColumnIndexOrThrow(_stmt, "categoryKey")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfLogoUrl: Int = getColumnIndexOrThrow(_stmt, "logoUrl")
        val _columnIndexOfTvgId: Int = getColumnIndexOrThrow(_stmt, "tvgId")
        val _columnIndexOfStreamUrl: Int = getColumnIndexOrThrow(_stmt, "streamUrl")
        val _columnIndexOfStableKey: Int = getColumnIndexOrThrow(_stmt, "stableKey")
        val _result: MutableList<ChannelEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ChannelEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpProfileId: Long
          _tmpProfileId = _stmt.getLong(_columnIndexOfProfileId)
          val _tmpCategoryKey: String
          _tmpCategoryKey = _stmt.getText(_columnIndexOfCategoryKey)
          val _tmpNumber: Int
          _tmpNumber = _stmt.getLong(_columnIndexOfNumber).toInt()
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpLogoUrl: String?
          if (_stmt.isNull(_columnIndexOfLogoUrl)) {
            _tmpLogoUrl = null
          } else {
            _tmpLogoUrl = _stmt.getText(_columnIndexOfLogoUrl)
          }
          val _tmpTvgId: String?
          if (_stmt.isNull(_columnIndexOfTvgId)) {
            _tmpTvgId = null
          } else {
            _tmpTvgId = _stmt.getText(_columnIndexOfTvgId)
          }
          val _tmpStreamUrl: String
          _tmpStreamUrl = _stmt.getText(_columnIndexOfStreamUrl)
          val _tmpStableKey: String
          _tmpStableKey = _stmt.getText(_columnIndexOfStableKey)
          _item = ChannelEntity(_tmpId,_tmpProfileId,_tmpCategoryKey,_tmpNumber,_tmpName,_tmpLogoUrl,_tmpTvgId,_tmpStreamUrl,_tmpStableKey)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteForProfile(profileId: Long): Unit {
    // Deletes only this profile's favorites rows; this statement does not touch the movies, series
    // and channels they point to.
    val _sql: String = "DELETE FROM favorites WHERE profileId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, profileId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * No type converters are needed: the favorites columns are Long and String, and the joined
     * entities' Boolean isAdult is read as an integer.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
