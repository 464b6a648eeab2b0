/*
 * Stores and reads a catalogue of categories, movies, series and episodes, always scoped by a
 * profileId, in four SQLite tables reached through a Room database handle. Writes go through
 * insert adapters built once in init, or through DELETE and UPDATE statements bound by hand, and
 * each runs in performSuspending as a write inside a transaction. One-shot reads run read-only,
 * while the Flow-returning methods wrap their query in createFlow so that it runs again after any
 * change to the tables it names. Every hand-written query prepares a statement on the connection
 * it is handed, binds arguments by 1-based position, walks rows with step, and closes the
 * statement in a finally block. replaceCatalogue and replaceEpisodes wrap the interface's default
 * bodies in one enclosing transaction.
 */
package com.welrolin.tv.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlin.text.StringBuilder
import kotlinx.coroutines.flow.Flow

/**
 * Room implementation of VodDao, written by hand in the form Room 2.8 generates (no annotation
 * processor runs in this build). Each method runs the SQL of its annotation in VodDao.
 */
@Suppress("ASSIGNED_BUT_NEVER_ACCESSED_VARIABLE", "LocalVariableName", "MayBeConstant",
    "RedundantVisibilityModifier", "RedundantUnitReturnType", "REDUNDANT_PROJECTION",
    "RemoveRedundantBackticks", "SqlUnresolvedReference", "SqlResolve", "UNCHECKED_CAST",
    "RemoveExplicitTypeArguments", "ConvertSecondaryConstructorToPrimary",
    "KotlinRedundantDiagnosticSuppress")
public class VodDao_Impl(
  __db: RoomDatabase,
) : VodDao {
  /**
   * The single database handle shared by every method. It hands connections to performSuspending,
   * performInTransactionSuspending and createFlow. Its invalidation tracking is what wakes the
   * Flow-returning methods after writes made through this database.
   */
  private val __db: RoomDatabase

  /**
   * Each insert adapter pairs one INSERT OR REPLACE statement text with a binder that copies an
   * entity's properties into its placeholders. The adapters are created once in init and reused by
   * every insert call. insert(connection, items) binds and runs that statement for each element,
   * so an empty list writes nothing.
   */
  private val __insertAdapterOfVodCategoryEntity: EntityInsertAdapter<VodCategoryEntity>

  /**
   * The movie adapter covers fourteen columns. Seven of them are nullable and one is a Boolean
   * stored as an integer, so its binder has the most null branches of the four.
   */
  private val __insertAdapterOfMovieEntity: EntityInsertAdapter<MovieEntity>

  private val __insertAdapterOfSeriesEntity: EntityInsertAdapter<SeriesEntity>

  private val __insertAdapterOfEpisodeEntity: EntityInsertAdapter<EpisodeEntity>

  init {
    // The constructor parameter has the same name as the field, so the explicit this. is what
    // assigns the field from the parameter rather than the parameter to itself.
    this.__db = __db
    this.__insertAdapterOfVodCategoryEntity = object : EntityInsertAdapter<VodCategoryEntity>() {
      // nullif(?, 0) turns an entity id of 0 into NULL, which leaves the row's id for the database
      // to choose. A nonzero id such as 42 is written as 42. With OR REPLACE, any existing row
      // that clashes on a unique or primary key is deleted before the new row goes in, so writing
      // the same entity again overwrites it instead of failing.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `vod_categories` (`id`,`profileId`,`kind`,`key`,`name`,`sortIndex`) VALUES (nullif(?, 0),?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: VodCategoryEntity) {
        // Placeholder indexes are 1-based and follow the column list in createQuery exactly.
        // Adding, removing or reordering a column means changing the SQL text and every bind index
        // below it together, or values land in the wrong columns.
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.profileId)
        statement.bindText(3, entity.kind)
        statement.bindText(4, entity.key)
        statement.bindText(5, entity.name)
        // The Int property is widened with toLong because the statement binds integers only as
        // 64-bit values. Reading it back uses getLong().toInt(), which returns the same Int.
        statement.bindLong(6, entity.sortIndex.toLong())
      }
    }
    this.__insertAdapterOfMovieEntity = object : EntityInsertAdapter<MovieEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `movies` (`id`,`profileId`,`categoryKey`,`streamId`,`name`,`posterUrl`,`containerExtension`,`rating`,`year`,`addedAtMs`,`plot`,`detailFetchedAtMs`,`isAdult`,`stableKey`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: MovieEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.profileId)
        statement.bindText(3, entity.categoryKey)
        statement.bindLong(4, entity.streamId.toLong())
        statement.bindText(5, entity.name)
        // Each nullable property is copied into a local val first, so Kotlin can smart-cast it to
        // non-null for bindText. A null takes the other branch and is stored as SQL NULL rather
        // than as text or a number.
        val _tmpPosterUrl: String? = entity.posterUrl
        if (_tmpPosterUrl == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpPosterUrl)
        }
        val _tmpContainerExtension: String? = entity.containerExtension
        if (_tmpContainerExtension == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpContainerExtension)
        }
        val _tmpRating: String? = entity.rating
        if (_tmpRating == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpRating)
        }
        // year is a nullable Int. It is widened only after the null check, and a missing year is
        // stored as NULL rather than as 0.
        val _tmpYear: Int? = entity.year
        if (_tmpYear == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, _tmpYear.toLong())
        }
        val _tmpAddedAtMs: Long? = entity.addedAtMs
        if (_tmpAddedAtMs == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, _tmpAddedAtMs)
        }
        val _tmpPlot: String? = entity.plot
        if (_tmpPlot == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpPlot)
        }
        val _tmpDetailFetchedAtMs: Long? = entity.detailFetchedAtMs
        if (_tmpDetailFetchedAtMs == null) {
          statement.bindNull(12)
        } else {
          statement.bindLong(12, _tmpDetailFetchedAtMs)
        }
        // The Boolean is stored as integer 1 or 0. Every reader in this class turns any nonzero
        // value back into true, so for example a stored 2 would also read as true.
        val _tmpIsAdult: Int = if (entity.isAdult) 1 else 0
        statement.bindLong(13, _tmpIsAdult.toLong())
        // stableKey is bound last, at index 14, matching its last place in the column list. It is
        // the value that movieByKey and updateMovieDetail later match on, together with profileId.
        statement.bindText(14, entity.stableKey)
      }
    }
    this.__insertAdapterOfSeriesEntity = object : EntityInsertAdapter<SeriesEntity>() {
      // The series statement has twelve columns. episodesFetchedAtMs is also set on its own by
      // markEpisodesFetched, so inserting a SeriesEntity again replaces that stored stamp with
      // whatever value the entity carries, including null.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `series` (`id`,`profileId`,`categoryKey`,`seriesId`,`name`,`posterUrl`,`plot`,`rating`,`year`,`serverLastModifiedS`,`episodesFetchedAtMs`,`stableKey`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SeriesEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.profileId)
        statement.bindText(3, entity.categoryKey)
        statement.bindLong(4, entity.seriesId.toLong())
        statement.bindText(5, entity.name)
        val _tmpPosterUrl: String? = entity.posterUrl
        if (_tmpPosterUrl == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpPosterUrl)
        }
        val _tmpPlot: String? = entity.plot
        if (_tmpPlot == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpPlot)
        }
        val _tmpRating: String? = entity.rating
        if (_tmpRating == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpRating)
        }
        val _tmpYear: Int? = entity.year
        if (_tmpYear == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, _tmpYear.toLong())
        }
        // serverLastModifiedS and episodesFetchedAtMs are nullable Longs. They are bound without
        // widening, and null becomes SQL NULL.
        val _tmpServerLastModifiedS: Long? = entity.serverLastModifiedS
        if (_tmpServerLastModifiedS == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, _tmpServerLastModifiedS)
        }
        val _tmpEpisodesFetchedAtMs: Long? = entity.episodesFetchedAtMs
        if (_tmpEpisodesFetchedAtMs == null) {
          statement.bindNull(11)
        } else {
          statement.bindLong(11, _tmpEpisodesFetchedAtMs)
        }
        statement.bindText(12, entity.stableKey)
      }
    }
    this.__insertAdapterOfEpisodeEntity = object : EntityInsertAdapter<EpisodeEntity>() {
      // The episode statement has eleven columns. seriesStableKey, at index 3, holds the text that
      // the episode deletes and observeEpisodes filter on to group an episode under its series.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `episodes` (`id`,`profileId`,`seriesStableKey`,`episodeId`,`season`,`episodeNum`,`title`,`containerExtension`,`durationSecs`,`plot`,`stableKey`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: EpisodeEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.profileId)
        statement.bindText(3, entity.seriesStableKey)
        statement.bindLong(4, entity.episodeId.toLong())
        // season and episodeNum are non-null Ints widened to Long. They are the two columns
        // observeEpisodes sorts by.
        statement.bindLong(5, entity.season.toLong())
        statement.bindLong(6, entity.episodeNum.toLong())
        statement.bindText(7, entity.title)
        val _tmpContainerExtension: String? = entity.containerExtension
        if (_tmpContainerExtension == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpContainerExtension)
        }
        // durationSecs is optional. An unknown length is stored as NULL rather than as 0, and
        // readers turn that NULL back into a null Int.
        val _tmpDurationSecs: Int? = entity.durationSecs
        if (_tmpDurationSecs == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, _tmpDurationSecs.toLong())
        }
        val _tmpPlot: String? = entity.plot
        if (_tmpPlot == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpPlot)
        }
        statement.bindText(11, entity.stableKey)
      }
    }
  }

  /**
   * Runs the interface's default replaceCatalogue body inside one transaction. Any DAO call that
   * body makes on this database joins the same transaction, so its deletes and inserts commit
   * together, or all roll back if any of them throws.
   */
  public override suspend fun replaceCatalogue(
    profileId: Long,
    categories: List<VodCategoryEntity>,
    movies: List<MovieEntity>,
    series: List<SeriesEntity>,
  ): Unit = performInTransactionSuspending(__db) {
    super@VodDao_Impl.replaceCatalogue(profileId, categories, movies, series)
  }

  /**
   * Writes a category list in one transaction (read-only false, transaction true). A list of N
   * categories commits once rather than N times, and a failure partway through keeps none of the
   * list.
   */
  public override suspend fun insertVodCategories(items: List<VodCategoryEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfVodCategoryEntity.insert(_connection, items)
  }

  /**
   * Movies are inserted the same way. Because of OR REPLACE, an element whose keys clash with a
   * stored row replaces that row.
   */
  public override suspend fun insertMovies(items: List<MovieEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfMovieEntity.insert(_connection, items)
  }

  /**
   * Series are inserted in one transaction. A replaced row takes every column from the new entity,
   * including its episodesFetchedAtMs.
   */
  public override suspend fun insertSeries(items: List<SeriesEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSeriesEntity.insert(_connection, items)
  }

  /**
   * Episodes are inserted in one transaction. Each element's seriesStableKey is stored as given,
   * and no series row is looked up here.
   */
  public override suspend fun insertEpisodes(items: List<EpisodeEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfEpisodeEntity.insert(_connection, items)
  }

  /**
   * Deletes the profile's episodes whose seriesStableKey is in keys. The SQL text is built fresh
   * on every call because the number of placeholders in the IN list depends on the size of the
   * list.
   */
  public override suspend fun deleteEpisodesForSeriesKeys(profileId: Long, keys: List<String>): Unit {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM episodes WHERE profileId = ")
    _stringBuilder.append("?")
    _stringBuilder.append(" AND seriesStableKey IN (")
    val _inputSize: Int = keys.size
    // appendPlaceholders writes one "?" for each key, separated by commas. For keys ["a", "b"],
    // the finished SQL reads "DELETE FROM episodes WHERE profileId = ? AND seriesStableKey IN
    // (?,?)". An empty list leaves no placeholders between the parentheses.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // The text is built outside the block, so only the prepare, bind and step work runs on the
    // connection performSuspending supplies, inside a write transaction.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // profileId always takes index 1, so the keys start at index 2 and rise by one each. In
        // the example, "a" binds at 2 and "b" at 3, lining up with the IN list's placeholders.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, profileId)
        _argIndex = 2
        for (_item: String in keys) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // A single step runs the whole DELETE. Its Boolean result is ignored, since a DELETE
        // returns no rows.
        _stmt.step()
      } finally {
        // Closing in finally releases the prepared statement even when binding or step throws, and
        // the exception still reaches the caller.
        _stmt.close()
      }
    }
  }

  /**
   * Removes every category row of the profile, whatever its kind. Deleting no rows is not an
   * error.
   */
  public override suspend fun deleteVodCategories(profileId: Long): Unit {
    val _sql: String = "DELETE FROM vod_categories WHERE profileId = ?"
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

  /**
   * Removes every movie row of the profile. Collectors of the movie Flows then see the emptied
   * list on their next emission.
   */
  public override suspend fun deleteMovies(profileId: Long): Unit {
    val _sql: String = "DELETE FROM movies WHERE profileId = ?"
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

  /**
   * Removes every series row of the profile. Episode rows are left alone; deleteEpisodes or the
   * key-based deletes remove those.
   */
  public override suspend fun deleteSeries(profileId: Long): Unit {
    val _sql: String = "DELETE FROM series WHERE profileId = ?"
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

  /**
   * Removes the profile's episodes across all series at once, while deleteEpisodesForSeries and
   * deleteEpisodesForSeriesKeys narrow the delete by series key.
   */
  public override suspend fun deleteEpisodes(profileId: Long): Unit {
    val _sql: String = "DELETE FROM episodes WHERE profileId = ?"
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

  /**
   * Lists each series key that has at least one stored episode for the profile. DISTINCT drops
   * repeats, there is no ORDER BY so the order is unspecified, and the list is empty when the
   * profile has no episodes.
   */
  public override suspend fun episodeSeriesKeys(profileId: Long): List<String> {
    val _sql: String = "SELECT DISTINCT seriesStableKey FROM episodes WHERE profileId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, profileId)
        val _result: MutableList<String> = mutableListOf()
        // Each step that returns true moves to the next row. The first false ends the loop, so
        // zero rows yield an empty list.
        while (_stmt.step()) {
          val _item: String
          // The query selects one column, so its value is always at index 0 and no lookup by name
          // is needed.
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Stamps episodesFetchedAtMs on the one series matched by profile and stable key. If no row
   * matches, the UPDATE changes nothing and no error is raised.
   */
  public override suspend fun markEpisodesFetched(
    profileId: Long,
    stableKey: String,
    at: Long,
  ): Unit {
    val _sql: String = "UPDATE series SET episodesFetchedAtMs = ? WHERE profileId = ? AND stableKey = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // at binds at index 1 because the SET placeholder comes before the two WHERE placeholders
        // in the SQL text. Binding follows placeholder order, not the order of the parameters.
        _stmt.bindLong(_argIndex, at)
        _argIndex = 2
        _stmt.bindLong(_argIndex, profileId)
        _argIndex = 3
        _stmt.bindText(_argIndex, stableKey)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the profile's categories of one kind, ordered by sortIndex, and emits again after each
   * change to vod_categories.
   */
  public override fun observeVodCategories(profileId: Long, kind: String): Flow<List<VodCategoryEntity>> {
    val _sql: String = "SELECT * FROM vod_categories WHERE profileId = ? AND kind = ? ORDER BY sortIndex"
    // createFlow runs the block once when collection starts and again whenever Room marks a listed
    // table as changed. The list names only vod_categories, so writes to other tables do not
    // trigger this Flow.
    return createFlow(__db, false, arrayOf("vod_categories")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, profileId)
        _argIndex = 2
        _stmt.bindText(_argIndex, kind)
        // Under SELECT *, column positions come from the table definition rather than the SQL
        // text, so each position is looked up by name once before the row loop.
        // getColumnIndexOrThrow throws if the column does not exist.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfKey: Int = getColumnIndexOrThrow(_stmt, "key")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfSortIndex: Int = getColumnIndexOrThrow(_stmt, "sortIndex")
        val _result: MutableList<VodCategoryEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: VodCategoryEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpProfileId: Long
          _tmpProfileId = _stmt.getLong(_columnIndexOfProfileId)
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfKey)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpSortIndex: Int
          // The column is read as a Long and narrowed to Int. A stored value outside the Int range
          // would wrap, following Kotlin's toInt rules.
          _tmpSortIndex = _stmt.getLong(_columnIndexOfSortIndex).toInt()
          // The values are passed to the constructor by position, so their order must match
          // VodCategoryEntity's parameter order exactly.
          _item = VodCategoryEntity(_tmpId,_tmpProfileId,_tmpKind,_tmpKey,_tmpName,_tmpSortIndex)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the movies of one category for the profile, ordered by id, and emits again after each
   * change to the movies table.
   */
  public override fun observeMovies(profileId: Long, categoryKey: String): Flow<List<MovieEntity>> {
    val _sql: String = "SELECT * FROM movies WHERE profileId = ? AND categoryKey = ? ORDER BY id"
    return createFlow(__db, false, arrayOf("movies")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, profileId)
        _argIndex = 2
        _stmt.bindText(_argIndex, categoryKey)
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
          // streamId is stored as a 64-bit integer and narrowed back to the entity's Int.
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
          val _tmpIsAdult: Boolean
          val _tmp: Int
          // isAdult is read as an integer, and any nonzero value becomes true. This is the inverse
          // of the 1/0 written by the movie insert adapter.
          _tmp = _stmt.getLong(_columnIndexOfIsAdult).toInt()
          _tmpIsAdult = _tmp != 0
          val _tmpStableKey: String
          _tmpStableKey = _stmt.getText(_columnIndexOfStableKey)
          _item = MovieEntity(_tmpId,_tmpProfileId,_tmpCategoryKey,_tmpStreamId,_tmpName,_tmpPosterUrl,_tmpContainerExtension,_tmpRating,_tmpYear,_tmpAddedAtMs,_tmpPlot,_tmpDetailFetchedAtMs,_tmpIsAdult,_tmpStableKey)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the series of one category for the profile, ordered by id, and emits again after each
   * change to the series table.
   */
  public override fun observeSeries(profileId: Long, categoryKey: String): Flow<List<SeriesEntity>> {
    val _sql: String = "SELECT * FROM series WHERE profileId = ? AND categoryKey = ? ORDER BY id"
    return createFlow(__db, false, arrayOf("series")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, profileId)
        _argIndex = 2
        _stmt.bindText(_argIndex, categoryKey)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
        val _columnIndexOfCategoryKey: Int = getColumnIndexOrThrow(_stmt, "categoryKey")
        val _columnIndexOfSeriesId: Int = getColumnIndexOrThrow(_stmt, "seriesId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPosterUrl: Int = getColumnIndexOrThrow(_stmt, "posterUrl")
        val _columnIndexOfPlot: Int = getColumnIndexOrThrow(_stmt, "plot")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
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
          _item = SeriesEntity(_tmpId,_tmpProfileId,_tmpCategoryKey,_tmpSeriesId,_tmpName,_tmpPosterUrl,_tmpPlot,_tmpRating,_tmpYear,_tmpServerLastModifiedS,_tmpEpisodesFetchedAtMs,_tmpStableKey)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts the profile's movies with a read-only, non-transactional call. COUNT(*) returns one row
   * even when nothing matches, so the result is 0 rather than an empty result.
   */
  public override suspend fun movieCount(profileId: Long): Int {
    val _sql: String = "SELECT COUNT(*) FROM movies WHERE profileId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, profileId)
        val _result: Int
        // The else branch only guards against a missing row; a COUNT(*) query without GROUP BY
        // always produces one.
        if (_stmt.step()) {
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(0).toInt()
          _result = _tmp_1
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts the profile's series the same way and returns 0 when the profile has none.
   */
  public override suspend fun seriesCount(profileId: Long): Int {
    val _sql: String = "SELECT COUNT(*) FROM series WHERE profileId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, profileId)
        val _result: Int
        if (_stmt.step()) {
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(0).toInt()
          _result = _tmp_1
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finds one movie by profile and stable key, or returns null when nothing matches. LIMIT 1 with
   * no ORDER BY means that if several rows shared the pair, which one comes back is not fixed.
   */
  public override suspend fun movieByKey(profileId: Long, stableKey: String): MovieEntity? {
    val _sql: String = "SELECT * FROM movies WHERE profileId = ? AND stableKey = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, profileId)
        _argIndex = 2
        _stmt.bindText(_argIndex, stableKey)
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
        val _result: MovieEntity?
        if (_stmt.step()) {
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
          val _tmpIsAdult: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsAdult).toInt()
          _tmpIsAdult = _tmp != 0
          val _tmpStableKey: String
          _tmpStableKey = _stmt.getText(_columnIndexOfStableKey)
          _result = MovieEntity(_tmpId,_tmpProfileId,_tmpCategoryKey,_tmpStreamId,_tmpName,_tmpPosterUrl,_tmpContainerExtension,_tmpRating,_tmpYear,_tmpAddedAtMs,_tmpPlot,_tmpDetailFetchedAtMs,_tmpIsAdult,_tmpStableKey)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finds one series by profile and stable key. It returns null when absent and maps the first row
   * otherwise.
   */
  public override suspend fun seriesByKey(profileId: Long, stableKey: String): SeriesEntity? {
    val _sql: String = "SELECT * FROM series WHERE profileId = ? AND stableKey = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, profileId)
        _argIndex = 2
        _stmt.bindText(_argIndex, stableKey)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
        val _columnIndexOfCategoryKey: Int = getColumnIndexOrThrow(_stmt, "categoryKey")
        val _columnIndexOfSeriesId: Int = getColumnIndexOrThrow(_stmt, "seriesId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPosterUrl: Int = getColumnIndexOrThrow(_stmt, "posterUrl")
        val _columnIndexOfPlot: Int = getColumnIndexOrThrow(_stmt, "plot")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfServerLastModifiedS: Int = getColumnIndexOrThrow(_stmt, "serverLastModifiedS")
        val _columnIndexOfEpisodesFetchedAtMs: Int = getColumnIndexOrThrow(_stmt, "episodesFetchedAtMs")
        val _columnIndexOfStableKey: Int = getColumnIndexOrThrow(_stmt, "stableKey")
        val _result: SeriesEntity?
        if (_stmt.step()) {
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
          _result = SeriesEntity(_tmpId,_tmpProfileId,_tmpCategoryKey,_tmpSeriesId,_tmpName,_tmpPosterUrl,_tmpPlot,_tmpRating,_tmpYear,_tmpServerLastModifiedS,_tmpEpisodesFetchedAtMs,_tmpStableKey)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finds one episode by profile and its own stableKey, not by seriesStableKey. It returns null
   * when no such episode is stored.
   */
  public override suspend fun episodeByKey(profileId: Long, stableKey: String): EpisodeEntity? {
    val _sql: String = "SELECT * FROM episodes WHERE profileId = ? AND stableKey = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, profileId)
        _argIndex = 2
        _stmt.bindText(_argIndex, stableKey)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
        val _columnIndexOfSeriesStableKey: Int = getColumnIndexOrThrow(_stmt, "seriesStableKey")
        val _columnIndexOfEpisodeId: Int = getColumnIndexOrThrow(_stmt, "episodeId")
        val _columnIndexOfSeason: Int = getColumnIndexOrThrow(_stmt, "season")
        val _columnIndexOfEpisodeNum: Int = getColumnIndexOrThrow(_stmt, "episodeNum")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfContainerExtension: Int = getColumnIndexOrThrow(_stmt, "containerExtension")
        val _columnIndexOfDurationSecs: Int = getColumnIndexOrThrow(_stmt, "durationSecs")
        val _columnIndexOfPlot: Int = getColumnIndexOrThrow(_stmt, "plot")
        val _columnIndexOfStableKey: Int = getColumnIndexOrThrow(_stmt, "stableKey")
        val _result: EpisodeEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpProfileId: Long
          _tmpProfileId = _stmt.getLong(_columnIndexOfProfileId)
          val _tmpSeriesStableKey: String
          _tmpSeriesStableKey = _stmt.getText(_columnIndexOfSeriesStableKey)
          val _tmpEpisodeId: Int
          _tmpEpisodeId = _stmt.getLong(_columnIndexOfEpisodeId).toInt()
          val _tmpSeason: Int
          _tmpSeason = _stmt.getLong(_columnIndexOfSeason).toInt()
          val _tmpEpisodeNum: Int
          _tmpEpisodeNum = _stmt.getLong(_columnIndexOfEpisodeNum).toInt()
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpContainerExtension: String?
          if (_stmt.isNull(_columnIndexOfContainerExtension)) {
            _tmpContainerExtension = null
          } else {
            _tmpContainerExtension = _stmt.getText(_columnIndexOfContainerExtension)
          }
          val _tmpDurationSecs: Int?
          if (_stmt.isNull(_columnIndexOfDurationSecs)) {
            _tmpDurationSecs = null
          } else {
            _tmpDurationSecs = _stmt.getLong(_columnIndexOfDurationSecs).toInt()
          }
          val _tmpPlot: String?
          if (_stmt.isNull(_columnIndexOfPlot)) {
            _tmpPlot = null
          } else {
            _tmpPlot = _stmt.getText(_columnIndexOfPlot)
          }
          val _tmpStableKey: String
          _tmpStableKey = _stmt.getText(_columnIndexOfStableKey)
          _result = EpisodeEntity(_tmpId,_tmpProfileId,_tmpSeriesStableKey,_tmpEpisodeId,_tmpSeason,_tmpEpisodeNum,_tmpTitle,_tmpContainerExtension,_tmpDurationSecs,_tmpPlot,_tmpStableKey)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits one page of a category's movies as MoviePoster rows, ordered by id. With limit 50 and
   * offset 100, rows 101 to 150 are emitted. Every change to the movies table runs the page query
   * again.
   */
  public override fun observeMoviePage(
    profileId: Long,
    categoryKey: String,
    limit: Int,
    offset: Int,
  ): Flow<List<MoviePoster>> {
    // The SQL selects every column, but only stableKey, name and posterUrl are read by name and
    // copied into each MoviePoster.
    val _sql: String = "SELECT * FROM movies WHERE profileId = ? AND categoryKey = ? ORDER BY id LIMIT ? OFFSET ?"
    return createFlow(__db, false, arrayOf("movies")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, profileId)
        _argIndex = 2
        _stmt.bindText(_argIndex, categoryKey)
        _argIndex = 3
        // limit and offset are widened to Long for binding. In SQLite a negative LIMIT means no
        // upper bound, so limit -1 would return every remaining row.
        _stmt.bindLong(_argIndex, limit.toLong())
        _argIndex = 4
        _stmt.bindLong(_argIndex, offset.toLong())
        val _columnIndexOfStableKey: Int = getColumnIndexOrThrow(_stmt, "stableKey")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPosterUrl: Int = getColumnIndexOrThrow(_stmt, "posterUrl")
        val _result: MutableList<MoviePoster> = mutableListOf()
        while (_stmt.step()) {
          val _item: MoviePoster
          val _tmpStableKey: String
          _tmpStableKey = _stmt.getText(_columnIndexOfStableKey)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpPosterUrl: String?
          if (_stmt.isNull(_columnIndexOfPosterUrl)) {
            _tmpPosterUrl = null
          } else {
            _tmpPosterUrl = _stmt.getText(_columnIndexOfPosterUrl)
          }
          // The poster keeps posterUrl as null when the column is NULL; the other two values are
          // always non-null text.
          _item = MoviePoster(_tmpStableKey,_tmpName,_tmpPosterUrl)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits one page of a category's series as SeriesPoster rows, ordered by id. It uses the same
   * limit and offset arithmetic as observeMoviePage and runs again on each change to the series
   * table.
   */
  public override fun observeSeriesPage(
    profileId: Long,
    categoryKey: String,
    limit: Int,
    offset: Int,
  ): Flow<List<SeriesPoster>> {
    val _sql: String = "SELECT * FROM series WHERE profileId = ? AND categoryKey = ? ORDER BY id LIMIT ? OFFSET ?"
    return createFlow(__db, false, arrayOf("series")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, profileId)
        _argIndex = 2
        _stmt.bindText(_argIndex, categoryKey)
        _argIndex = 3
        _stmt.bindLong(_argIndex, limit.toLong())
        _argIndex = 4
        _stmt.bindLong(_argIndex, offset.toLong())
        val _columnIndexOfStableKey: Int = getColumnIndexOrThrow(_stmt, "stableKey")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPosterUrl: Int = getColumnIndexOrThrow(_stmt, "posterUrl")
        val _result: MutableList<SeriesPoster> = mutableListOf()
        while (_stmt.step()) {
          val _item: SeriesPoster
          val _tmpStableKey: String
          _tmpStableKey = _stmt.getText(_columnIndexOfStableKey)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpPosterUrl: String?
          if (_stmt.isNull(_columnIndexOfPosterUrl)) {
            _tmpPosterUrl = null
          } else {
            _tmpPosterUrl = _stmt.getText(_columnIndexOfPosterUrl)
          }
          _item = SeriesPoster(_tmpStableKey,_tmpName,_tmpPosterUrl)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits a ContinueLookup for every movie of the profile, with no ORDER BY, so row order is
   * unspecified. The whole set is read again after each change to the movies table.
   */
  public override fun observeMovieLookups(profileId: Long): Flow<List<ContinueLookup>> {
    val _sql: String = "SELECT * FROM movies WHERE profileId = ?"
    return createFlow(__db, false, arrayOf("movies")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, profileId)
        val _columnIndexOfStableKey: Int = getColumnIndexOrThrow(_stmt, "stableKey")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPosterUrl: Int = getColumnIndexOrThrow(_stmt, "posterUrl")
        val _columnIndexOfIsAdult: Int = getColumnIndexOrThrow(_stmt, "isAdult")
        val _result: MutableList<ContinueLookup> = mutableListOf()
        while (_stmt.step()) {
          val _item: ContinueLookup
          val _tmpStableKey: String
          _tmpStableKey = _stmt.getText(_columnIndexOfStableKey)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpPosterUrl: String?
          if (_stmt.isNull(_columnIndexOfPosterUrl)) {
            _tmpPosterUrl = null
          } else {
            _tmpPosterUrl = _stmt.getText(_columnIndexOfPosterUrl)
          }
          val _tmpIsAdult: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsAdult).toInt()
          _tmpIsAdult = _tmp != 0
          _item = ContinueLookup(_tmpStableKey,_tmpName,_tmpPosterUrl,_tmpIsAdult)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeSeriesLookups(profileId: Long): Flow<List<ContinueLookup>> {
    // The series table is not read for an adult flag here; the SQL supplies a constant 0 under the
    // name isAdult, so every series lookup carries the same fourth column as movie lookups.
    val _sql: String = "SELECT stableKey, name, posterUrl, 0 AS isAdult FROM series WHERE profileId = ?"
    return createFlow(__db, false, arrayOf("series")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, profileId)
        // The column list is spelled out in the SQL, so positions are fixed at 0 to 3 rather than
        // looked up by name. Reordering the SELECT list means changing these indexes to match.
        val _columnIndexOfStableKey: Int = 0
        val _columnIndexOfName: Int = 1
        val _columnIndexOfPosterUrl: Int = 2
        val _columnIndexOfIsAdult: Int = 3
        val _result: MutableList<ContinueLookup> = mutableListOf()
        while (_stmt.step()) {
          val _item: ContinueLookup
          val _tmpStableKey: String
          _tmpStableKey = _stmt.getText(_columnIndexOfStableKey)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpPosterUrl: String?
          if (_stmt.isNull(_columnIndexOfPosterUrl)) {
            _tmpPosterUrl = null
          } else {
            _tmpPosterUrl = _stmt.getText(_columnIndexOfPosterUrl)
          }
          val _tmpIsAdult: Boolean
          val _tmp: Int
          // The constant column reads as 0, so the nonzero test makes isAdult false for every
          // series lookup.
          _tmp = _stmt.getLong(_columnIndexOfIsAdult).toInt()
          _tmpIsAdult = _tmp != 0
          _item = ContinueLookup(_tmpStableKey,_tmpName,_tmpPosterUrl,_tmpIsAdult)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Updates a movie's detail fields while keeping stored values wherever the new value is null,
   * and always records the fetch time. The UPDATE changes at most the rows matching profileId and
   * stableKey.
   */
  public override suspend fun updateMovieDetail(
    profileId: Long,
    stableKey: String,
    plot: String?,
    year: Int?,
    rating: String?,
    containerExtension: String?,
    at: Long,
  ): Unit {
    // COALESCE(?, column) keeps the stored value when the bound argument is NULL. For example,
    // plot null, year 2020, rating "7.5" and containerExtension null leave plot and
    // containerExtension unchanged, set year and rating, and stamp detailFetchedAtMs with at.
    val _sql: String = "UPDATE movies SET plot = COALESCE(?, plot), year = COALESCE(?, year), rating = COALESCE(?, rating), containerExtension = COALESCE(?, containerExtension), detailFetchedAtMs = ? WHERE profileId = ? AND stableKey = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // A null argument is bound as SQL NULL rather than skipped. That keeps the placeholder
        // positions fixed and lets COALESCE fall back to the column's current value.
        if (plot == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, plot)
        }
        _argIndex = 2
        if (year == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, year.toLong())
        }
        _argIndex = 3
        if (rating == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, rating)
        }
        _argIndex = 4
        if (containerExtension == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, containerExtension)
        }
        _argIndex = 5
        // at has no COALESCE around it, so detailFetchedAtMs is overwritten on every call, even
        // when all four detail arguments are null.
        _stmt.bindLong(_argIndex, at)
        _argIndex = 6
        _stmt.bindLong(_argIndex, profileId)
        _argIndex = 7
        _stmt.bindText(_argIndex, stableKey)
        // A single step runs the UPDATE. When no row matches the profile and key, nothing changes
        // and no error is raised.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits a series' episodes for the profile, ordered by season and then by episode number, and
   * emits again on each change to the episodes table.
   */
  public override fun observeEpisodes(profileId: Long, seriesStableKey: String): Flow<List<EpisodeEntity>> {
    // The two-level sort puts season 1 episode 10 before season 2 episode 1, since season is
    // compared first and episodeNum only breaks ties within a season.
    val _sql: String = "SELECT * FROM episodes WHERE profileId = ? AND seriesStableKey = ? ORDER BY season, episodeNum"
    return createFlow(__db, false, arrayOf("episodes")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, profileId)
        _argIndex = 2
        _stmt.bindText(_argIndex, seriesStableKey)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
        val _columnIndexOfSeriesStableKey: Int = getColumnIndexOrThrow(_stmt, "seriesStableKey")
        val _columnIndexOfEpisodeId: Int = getColumnIndexOrThrow(_stmt, "episodeId")
        val _columnIndexOfSeason: Int = getColumnIndexOrThrow(_stmt, "season")
        val _columnIndexOfEpisodeNum: Int = getColumnIndexOrThrow(_stmt, "episodeNum")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfContainerExtension: Int = getColumnIndexOrThrow(_stmt, "containerExtension")
        val _columnIndexOfDurationSecs: Int = getColumnIndexOrThrow(_stmt, "durationSecs")
        val _columnIndexOfPlot: Int = getColumnIndexOrThrow(_stmt, "plot")
        val _columnIndexOfStableKey: Int = getColumnIndexOrThrow(_stmt, "stableKey")
        val _result: MutableList<EpisodeEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: EpisodeEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpProfileId: Long
          _tmpProfileId = _stmt.getLong(_columnIndexOfProfileId)
          val _tmpSeriesStableKey: String
          _tmpSeriesStableKey = _stmt.getText(_columnIndexOfSeriesStableKey)
          val _tmpEpisodeId: Int
          _tmpEpisodeId = _stmt.getLong(_columnIndexOfEpisodeId).toInt()
          val _tmpSeason: Int
          _tmpSeason = _stmt.getLong(_columnIndexOfSeason).toInt()
          val _tmpEpisodeNum: Int
          _tmpEpisodeNum = _stmt.getLong(_columnIndexOfEpisodeNum).toInt()
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpContainerExtension: String?
          if (_stmt.isNull(_columnIndexOfContainerExtension)) {
            _tmpContainerExtension = null
          } else {
            _tmpContainerExtension = _stmt.getText(_columnIndexOfContainerExtension)
          }
          val _tmpDurationSecs: Int?
          if (_stmt.isNull(_columnIndexOfDurationSecs)) {
            _tmpDurationSecs = null
          } else {
            _tmpDurationSecs = _stmt.getLong(_columnIndexOfDurationSecs).toInt()
          }
          val _tmpPlot: String?
          if (_stmt.isNull(_columnIndexOfPlot)) {
            _tmpPlot = null
          } else {
            _tmpPlot = _stmt.getText(_columnIndexOfPlot)
          }
          val _tmpStableKey: String
          _tmpStableKey = _stmt.getText(_columnIndexOfStableKey)
          _item = EpisodeEntity(_tmpId,_tmpProfileId,_tmpSeriesStableKey,_tmpEpisodeId,_tmpSeason,_tmpEpisodeNum,_tmpTitle,_tmpContainerExtension,_tmpDurationSecs,_tmpPlot,_tmpStableKey)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs the interface's default replaceEpisodes body inside one transaction. Any DAO calls that
   * body makes commit together or roll back together, so collectors of the episodes Flows get
   * their next emission from the state after the commit.
   */
  public override suspend fun replaceEpisodes(
    profileId: Long,
    seriesStableKey: String,
    items: List<EpisodeEntity>,
  ): Unit = performInTransactionSuspending(__db) {
    super@VodDao_Impl.replaceEpisodes(profileId, seriesStableKey, items)
  }

  /**
   * Deletes one series' episodes for the profile, matching seriesStableKey exactly. It is the
   * single-key form of deleteEpisodesForSeriesKeys.
   */
  public override suspend fun deleteEpisodesForSeries(profileId: Long, seriesStableKey: String): Unit {
    val _sql: String = "DELETE FROM episodes WHERE profileId = ? AND seriesStableKey = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, profileId)
        _argIndex = 2
        _stmt.bindText(_argIndex, seriesStableKey)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits every movie of the profile ordered by id, and emits again on each change to the movies
   * table.
   */
  public override fun observeAllMovies(profileId: Long): Flow<List<MovieEntity>> {
    val _sql: String = "SELECT * FROM movies WHERE profileId = ? ORDER BY id"
    return createFlow(__db, false, arrayOf("movies")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, profileId)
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
          val _tmpIsAdult: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsAdult).toInt()
          _tmpIsAdult = _tmp != 0
          val _tmpStableKey: String
          _tmpStableKey = _stmt.getText(_columnIndexOfStableKey)
          _item = MovieEntity(_tmpId,_tmpProfileId,_tmpCategoryKey,_tmpStreamId,_tmpName,_tmpPosterUrl,_tmpContainerExtension,_tmpRating,_tmpYear,_tmpAddedAtMs,_tmpPlot,_tmpDetailFetchedAtMs,_tmpIsAdult,_tmpStableKey)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads every movie of the profile once, read-only and outside a transaction. Unlike
   * observeAllMovies it has no ORDER BY, so row order is unspecified.
   */
  public override suspend fun allMovies(profileId: Long): List<MovieEntity> {
    val _sql: String = "SELECT * FROM movies WHERE profileId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, profileId)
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
          val _tmpIsAdult: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsAdult).toInt()
          _tmpIsAdult = _tmp != 0
          val _tmpStableKey: String
          _tmpStableKey = _stmt.getText(_columnIndexOfStableKey)
          _item = MovieEntity(_tmpId,_tmpProfileId,_tmpCategoryKey,_tmpStreamId,_tmpName,_tmpPosterUrl,_tmpContainerExtension,_tmpRating,_tmpYear,_tmpAddedAtMs,_tmpPlot,_tmpDetailFetchedAtMs,_tmpIsAdult,_tmpStableKey)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits every series of the profile ordered by id, and emits again on each change to the series
   * table.
   */
  public override fun observeAllSeries(profileId: Long): Flow<List<SeriesEntity>> {
    val _sql: String = "SELECT * FROM series WHERE profileId = ? ORDER BY id"
    return createFlow(__db, false, arrayOf("series")) { _connection ->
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
          _item = SeriesEntity(_tmpId,_tmpProfileId,_tmpCategoryKey,_tmpSeriesId,_tmpName,_tmpPosterUrl,_tmpPlot,_tmpRating,_tmpYear,_tmpServerLastModifiedS,_tmpEpisodesFetchedAtMs,_tmpStableKey)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads every series of the profile once, read-only. Row order is unspecified because the query
   * has no ORDER BY.
   */
  public override suspend fun allSeries(profileId: Long): List<SeriesEntity> {
    val _sql: String = "SELECT * FROM series WHERE profileId = ?"
    return performSuspending(__db, true, false) { _connection ->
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
          _item = SeriesEntity(_tmpId,_tmpProfileId,_tmpCategoryKey,_tmpSeriesId,_tmpName,_tmpPosterUrl,_tmpPlot,_tmpRating,_tmpYear,_tmpServerLastModifiedS,_tmpEpisodesFetchedAtMs,_tmpStableKey)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits every episode of the profile in unspecified order, and emits again on each change to the
   * episodes table.
   */
  public override fun observeAllEpisodes(profileId: Long): Flow<List<EpisodeEntity>> {
    val _sql: String = "SELECT * FROM episodes WHERE profileId = ?"
    return createFlow(__db, false, arrayOf("episodes")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, profileId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
        val _columnIndexOfSeriesStableKey: Int = getColumnIndexOrThrow(_stmt, "seriesStableKey")
        val _columnIndexOfEpisodeId: Int = getColumnIndexOrThrow(_stmt, "episodeId")
        val _columnIndexOfSeason: Int = getColumnIndexOrThrow(_stmt, "season")
        val _columnIndexOfEpisodeNum: Int = getColumnIndexOrThrow(_stmt, "episodeNum")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfContainerExtension: Int = getColumnIndexOrThrow(_stmt, "containerExtension")
        val _columnIndexOfDurationSecs: Int = getColumnIndexOrThrow(_stmt, "durationSecs")
        val _columnIndexOfPlot: Int = getColumnIndexOrThrow(_stmt, "plot")
        val _columnIndexOfStableKey: Int = getColumnIndexOrThrow(_stmt, "stableKey")
        val _result: MutableList<EpisodeEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: EpisodeEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpProfileId: Long
          _tmpProfileId = _stmt.getLong(_columnIndexOfProfileId)
          val _tmpSeriesStableKey: String
          _tmpSeriesStableKey = _stmt.getText(_columnIndexOfSeriesStableKey)
          val _tmpEpisodeId: Int
          _tmpEpisodeId = _stmt.getLong(_columnIndexOfEpisodeId).toInt()
          val _tmpSeason: Int
          _tmpSeason = _stmt.getLong(_columnIndexOfSeason).toInt()
          val _tmpEpisodeNum: Int
          _tmpEpisodeNum = _stmt.getLong(_columnIndexOfEpisodeNum).toInt()
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpContainerExtension: String?
          if (_stmt.isNull(_columnIndexOfContainerExtension)) {
            _tmpContainerExtension = null
          } else {
            _tmpContainerExtension = _stmt.getText(_columnIndexOfContainerExtension)
          }
          val _tmpDurationSecs: Int?
          if (_stmt.isNull(_columnIndexOfDurationSecs)) {
            _tmpDurationSecs = null
          } else {
            _tmpDurationSecs = _stmt.getLong(_columnIndexOfDurationSecs).toInt()
          }
          val _tmpPlot: String?
          if (_stmt.isNull(_columnIndexOfPlot)) {
            _tmpPlot = null
          } else {
            _tmpPlot = _stmt.getText(_columnIndexOfPlot)
          }
          val _tmpStableKey: String
          _tmpStableKey = _stmt.getText(_columnIndexOfStableKey)
          _item = EpisodeEntity(_tmpId,_tmpProfileId,_tmpSeriesStableKey,_tmpEpisodeId,_tmpSeason,_tmpEpisodeNum,_tmpTitle,_tmpContainerExtension,_tmpDurationSecs,_tmpPlot,_tmpStableKey)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits a SportsMovie row for every movie of the profile. The SQL filters only by profile, so
   * each row carries its categoryKey and isAdult values, and every change to the movies table
   * emits the full set again.
   */
  public override fun observeSportsMovies(profileId: Long): Flow<List<SportsMovie>> {
    val _sql: String = "SELECT stableKey, name, posterUrl, categoryKey, isAdult FROM movies WHERE profileId = ?"
    return createFlow(__db, false, arrayOf("movies")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, profileId)
        // The positions follow the explicit SELECT list: stableKey 0, name 1, posterUrl 2,
        // categoryKey 3, isAdult 4. Changing the list means changing these numbers.
        val _columnIndexOfStableKey: Int = 0
        val _columnIndexOfName: Int = 1
        val _columnIndexOfPosterUrl: Int = 2
        val _columnIndexOfCategoryKey: Int = 3
        val _columnIndexOfIsAdult: Int = 4
        val _result: MutableList<SportsMovie> = mutableListOf()
        while (_stmt.step()) {
          val _item: SportsMovie
          val _tmpStableKey: String
          _tmpStableKey = _stmt.getText(_columnIndexOfStableKey)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpPosterUrl: String?
          if (_stmt.isNull(_columnIndexOfPosterUrl)) {
            _tmpPosterUrl = null
          } else {
            _tmpPosterUrl = _stmt.getText(_columnIndexOfPosterUrl)
          }
          val _tmpCategoryKey: String
          _tmpCategoryKey = _stmt.getText(_columnIndexOfCategoryKey)
          val _tmpIsAdult: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsAdult).toInt()
          _tmpIsAdult = _tmp != 0
          _item = SportsMovie(_tmpStableKey,_tmpName,_tmpPosterUrl,_tmpCategoryKey,_tmpIsAdult)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finds up to 100 of the profile's movies whose name contains q, ordered by id, in a single
   * read-only call.
   */
  public override suspend fun searchMovies(profileId: Long, q: String): List<MovieEntity> {
    // q is wrapped as '%' || q || '%', so it matches anywhere in the name. The Kotlin "\\" becomes
    // a single backslash in SQL, which is the ESCAPE character. SQLite LIKE ignores ASCII case by
    // default. A % or _ inside q acts as a wildcard unless preceded by a backslash, and an empty q
    // matches every non-null name.
    val _sql: String = "SELECT * FROM movies WHERE profileId = ? AND name LIKE '%' || ? || '%' ESCAPE '\\' ORDER BY id LIMIT 100"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, profileId)
        _argIndex = 2
        // q is bound as text exactly as passed. Any escaping of wildcards with backslashes has to
        // be done before this call.
        _stmt.bindText(_argIndex, q)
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
          val _tmpIsAdult: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsAdult).toInt()
          _tmpIsAdult = _tmp != 0
          val _tmpStableKey: String
          _tmpStableKey = _stmt.getText(_columnIndexOfStableKey)
          _item = MovieEntity(_tmpId,_tmpProfileId,_tmpCategoryKey,_tmpStreamId,_tmpName,_tmpPosterUrl,_tmpContainerExtension,_tmpRating,_tmpYear,_tmpAddedAtMs,_tmpPlot,_tmpDetailFetchedAtMs,_tmpIsAdult,_tmpStableKey)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finds up to 100 series whose name contains q, using the same LIKE pattern, backslash escape
   * and id ordering as searchMovies.
   */
  public override suspend fun searchSeries(profileId: Long, q: String): List<SeriesEntity> {
    val _sql: String = "SELECT * FROM series WHERE profileId = ? AND name LIKE '%' || ? || '%' ESCAPE '\\' ORDER BY id LIMIT 100"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, profileId)
        _argIndex = 2
        _stmt.bindText(_argIndex, q)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
        val _columnIndexOfCategoryKey: Int = getColumnIndexOrThrow(_stmt, "categoryKey")
        val _columnIndexOfSeriesId: Int = getColumnIndexOrThrow(_stmt, "seriesId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPosterUrl: Int = getColumnIndexOrThrow(_stmt, "posterUrl")
        val _columnIndexOfPlot: Int = getColumnIndexOrThrow(_stmt, "plot")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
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
          _item = SeriesEntity(_tmpId,_tmpProfileId,_tmpCategoryKey,_tmpSeriesId,_tmpName,_tmpPosterUrl,_tmpPlot,_tmpRating,_tmpYear,_tmpServerLastModifiedS,_tmpEpisodesFetchedAtMs,_tmpStableKey)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits a light EpisodeLookup for every episode of the profile in unspecified order, reading
   * only five columns, and emits again on each change to the episodes table.
   */
  public override fun observeEpisodeLookups(profileId: Long): Flow<List<EpisodeLookup>> {
    val _sql: String = "SELECT stableKey, seriesStableKey, season, episodeNum, title FROM episodes WHERE profileId = ?"
    return createFlow(__db, false, arrayOf("episodes")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, profileId)
        // The positions are fixed to the SELECT list order: stableKey, seriesStableKey, season,
        // episodeNum, title.
        val _columnIndexOfStableKey: Int = 0
        val _columnIndexOfSeriesStableKey: Int = 1
        val _columnIndexOfSeason: Int = 2
        val _columnIndexOfEpisodeNum: Int = 3
        val _columnIndexOfTitle: Int = 4
        val _result: MutableList<EpisodeLookup> = mutableListOf()
        while (_stmt.step()) {
          val _item: EpisodeLookup
          val _tmpStableKey: String
          _tmpStableKey = _stmt.getText(_columnIndexOfStableKey)
          val _tmpSeriesStableKey: String
          _tmpSeriesStableKey = _stmt.getText(_columnIndexOfSeriesStableKey)
          val _tmpSeason: Int
          _tmpSeason = _stmt.getLong(_columnIndexOfSeason).toInt()
          val _tmpEpisodeNum: Int
          _tmpEpisodeNum = _stmt.getLong(_columnIndexOfEpisodeNum).toInt()
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          _item = EpisodeLookup(_tmpStableKey,_tmpSeriesStableKey,_tmpSeason,_tmpEpisodeNum,_tmpTitle)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Reports no type converters, because every column bound or read in this class is a plain
     * integer or text value.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
