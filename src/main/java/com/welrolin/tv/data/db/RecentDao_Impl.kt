/*
 * Stores and reads per-profile watch history rows in the recents table through Room's SQLite
 * statement API. Writes go through performSuspending on a writable connection inside a
 * transaction. The three observe methods wrap their query in createFlow, so a new list is emitted
 * whenever the recents table changes. Each read prepares a statement, binds arguments by 1-based
 * position, looks up column indexes by name and builds RecentEntity objects, closing the statement
 * in finally. Rows are keyed by profileId, itemType and itemKey, so upsert creates or overwrites a
 * row, while updatePosition only changes a row that upsert has already written.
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

@Suppress("ASSIGNED_BUT_NEVER_ACCESSED_VARIABLE", "LocalVariableName", "MayBeConstant",
    "RedundantVisibilityModifier", "RedundantUnitReturnType", "REDUNDANT_PROJECTION",
    "RemoveRedundantBackticks", "SqlUnresolvedReference", "SqlResolve", "UNCHECKED_CAST",
    "RemoveExplicitTypeArguments", "ConvertSecondaryConstructorToPrimary",
    "KotlinRedundantDiagnosticSuppress")
/**
 * Holds the database handle and one insert adapter; both are assigned once in init, and every
 * method shares the handle while each upsert reuses the adapter.
 */
public class RecentDao_Impl(
  __db: RoomDatabase,
) : RecentDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfRecentEntity: EntityInsertAdapter<RecentEntity>
  init {
    this.__db = __db
    // The adapter pairs the INSERT OR REPLACE text with a binder. SQLite settles a clash on the
    // three-column primary key by deleting the old row and inserting the new one, so every column,
    // progress included, takes the passed entity's values.
    this.__insertAdapterOfRecentEntity = object : EntityInsertAdapter<RecentEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `recents` (`profileId`,`itemType`,`itemKey`,`name`,`logoUrl`,`lastWatchedAt`,`positionMs`,`durationMs`) VALUES (?,?,?,?,?,?,?,?)"

      // Placeholder numbers 1 to 8 follow the column order in createQuery, so reordering either
      // side requires changing the other.
      protected override fun bind(statement: SQLiteStatement, entity: RecentEntity) {
        statement.bindLong(1, entity.profileId)
        statement.bindText(2, entity.itemType)
        statement.bindText(3, entity.itemKey)
        statement.bindText(4, entity.name)
        val _tmpLogoUrl: String? = entity.logoUrl
        // logoUrl is the only nullable column, so it gets an explicit NULL instead of text.
        if (_tmpLogoUrl == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpLogoUrl)
        }
        statement.bindLong(6, entity.lastWatchedAt)
        statement.bindLong(7, entity.positionMs)
        statement.bindLong(8, entity.durationMs)
      }
    }
  }

  /**
   * Runs the insert on a writable connection inside a transaction and suspends until it is done;
   * an existing row with the same profileId, itemType and itemKey is replaced as a whole, not
   * merged.
   */
  public override suspend fun upsert(recent: RecentEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfRecentEntity.insert(_connection, recent)
  }

  /**
   * Emits the most recently watched rows of one profile and item type, newest first. Example: for
   * rows with lastWatchedAt 100, 300 and 200 and limit 2, the list holds the 300 row then the 200
   * row. A limit of 0 yields an empty list, and SQLite treats a negative limit as no limit. Rows
   * with equal lastWatchedAt come in no set order.
   */
  public override fun observeRecents(
    profileId: Long,
    itemType: String,
    limit: Int,
  ): Flow<List<RecentEntity>> {
    val _sql: String = "SELECT * FROM recents WHERE profileId = ? AND itemType = ? ORDER BY lastWatchedAt DESC LIMIT ?"
    // The false argument runs the query outside a transaction; the block, including statement
    // preparation, runs again on every change to recents, so each emission reads fresh rows.
    return createFlow(__db, false, arrayOf("recents")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, profileId)
        _argIndex = 2
        _stmt.bindText(_argIndex, itemType)
        _argIndex = 3
        _stmt.bindLong(_argIndex, limit.toLong())
        // Indexes are looked up by name because the query uses SELECT *; a column missing from the
        // table makes getColumnIndexOrThrow throw instead of reading the wrong field.
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
        val _columnIndexOfItemType: Int = getColumnIndexOrThrow(_stmt, "itemType")
        val _columnIndexOfItemKey: Int = getColumnIndexOrThrow(_stmt, "itemKey")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfLogoUrl: Int = getColumnIndexOrThrow(_stmt, "logoUrl")
        val _columnIndexOfLastWatchedAt: Int = getColumnIndexOrThrow(_stmt, "lastWatchedAt")
        val _columnIndexOfPositionMs: Int = getColumnIndexOrThrow(_stmt, "positionMs")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "durationMs")
        val _result: MutableList<RecentEntity> = mutableListOf()
        // Each step advances one row; when no row matches, the loop never runs and the flow emits
        // an empty list.
        while (_stmt.step()) {
          val _item: RecentEntity
          val _tmpProfileId: Long
          _tmpProfileId = _stmt.getLong(_columnIndexOfProfileId)
          val _tmpItemType: String
          _tmpItemType = _stmt.getText(_columnIndexOfItemType)
          val _tmpItemKey: String
          _tmpItemKey = _stmt.getText(_columnIndexOfItemKey)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpLogoUrl: String?
          if (_stmt.isNull(_columnIndexOfLogoUrl)) {
            _tmpLogoUrl = null
          } else {
            _tmpLogoUrl = _stmt.getText(_columnIndexOfLogoUrl)
          }
          val _tmpLastWatchedAt: Long
          _tmpLastWatchedAt = _stmt.getLong(_columnIndexOfLastWatchedAt)
          val _tmpPositionMs: Long
          _tmpPositionMs = _stmt.getLong(_columnIndexOfPositionMs)
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          _item =
              RecentEntity(_tmpProfileId,_tmpItemType,_tmpItemKey,_tmpName,_tmpLogoUrl,_tmpLastWatchedAt,_tmpPositionMs,_tmpDurationMs)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same as observeRecents but across all item types of the profile, so only profileId and limit
   * are bound.
   */
  public override fun observeRecentsAny(profileId: Long, limit: Int): Flow<List<RecentEntity>> {
    val _sql: String = "SELECT * FROM recents WHERE profileId = ? ORDER BY lastWatchedAt DESC LIMIT ?"
    return createFlow(__db, false, arrayOf("recents")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, profileId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
        val _columnIndexOfItemType: Int = getColumnIndexOrThrow(_stmt, "itemType")
        val _columnIndexOfItemKey: Int = getColumnIndexOrThrow(_stmt, "itemKey")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfLogoUrl: Int = getColumnIndexOrThrow(_stmt, "logoUrl")
        val _columnIndexOfLastWatchedAt: Int = getColumnIndexOrThrow(_stmt, "lastWatchedAt")
        val _columnIndexOfPositionMs: Int = getColumnIndexOrThrow(_stmt, "positionMs")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "durationMs")
        val _result: MutableList<RecentEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: RecentEntity
          val _tmpProfileId: Long
          _tmpProfileId = _stmt.getLong(_columnIndexOfProfileId)
          val _tmpItemType: String
          _tmpItemType = _stmt.getText(_columnIndexOfItemType)
          val _tmpItemKey: String
          _tmpItemKey = _stmt.getText(_columnIndexOfItemKey)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpLogoUrl: String?
          if (_stmt.isNull(_columnIndexOfLogoUrl)) {
            _tmpLogoUrl = null
          } else {
            _tmpLogoUrl = _stmt.getText(_columnIndexOfLogoUrl)
          }
          val _tmpLastWatchedAt: Long
          _tmpLastWatchedAt = _stmt.getLong(_columnIndexOfLastWatchedAt)
          val _tmpPositionMs: Long
          _tmpPositionMs = _stmt.getLong(_columnIndexOfPositionMs)
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          _item =
              RecentEntity(_tmpProfileId,_tmpItemType,_tmpItemKey,_tmpName,_tmpLogoUrl,_tmpLastWatchedAt,_tmpPositionMs,_tmpDurationMs)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Like observeRecentsAny but leaves out rows whose itemType is RECORDING, still newest first and
   * capped at limit.
   */
  public override fun observeContinueRecents(profileId: Long, limit: Int): Flow<List<RecentEntity>> {
    val _sql: String = "SELECT * FROM recents WHERE profileId = ? AND itemType != 'RECORDING' ORDER BY lastWatchedAt DESC LIMIT ?"
    return createFlow(__db, false, arrayOf("recents")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, profileId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
        val _columnIndexOfItemType: Int = getColumnIndexOrThrow(_stmt, "itemType")
        val _columnIndexOfItemKey: Int = getColumnIndexOrThrow(_stmt, "itemKey")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfLogoUrl: Int = getColumnIndexOrThrow(_stmt, "logoUrl")
        val _columnIndexOfLastWatchedAt: Int = getColumnIndexOrThrow(_stmt, "lastWatchedAt")
        val _columnIndexOfPositionMs: Int = getColumnIndexOrThrow(_stmt, "positionMs")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "durationMs")
        val _result: MutableList<RecentEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: RecentEntity
          val _tmpProfileId: Long
          _tmpProfileId = _stmt.getLong(_columnIndexOfProfileId)
          val _tmpItemType: String
          _tmpItemType = _stmt.getText(_columnIndexOfItemType)
          val _tmpItemKey: String
          _tmpItemKey = _stmt.getText(_columnIndexOfItemKey)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpLogoUrl: String?
          if (_stmt.isNull(_columnIndexOfLogoUrl)) {
            _tmpLogoUrl = null
          } else {
            _tmpLogoUrl = _stmt.getText(_columnIndexOfLogoUrl)
          }
          val _tmpLastWatchedAt: Long
          _tmpLastWatchedAt = _stmt.getLong(_columnIndexOfLastWatchedAt)
          val _tmpPositionMs: Long
          _tmpPositionMs = _stmt.getLong(_columnIndexOfPositionMs)
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          _item =
              RecentEntity(_tmpProfileId,_tmpItemType,_tmpItemKey,_tmpName,_tmpLogoUrl,_tmpLastWatchedAt,_tmpPositionMs,_tmpDurationMs)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the single row for the full primary key, or null when none exists; the key already
   * allows at most one match, so LIMIT 1 changes nothing. Runs read-only and outside a
   * transaction.
   */
  public override suspend fun recentFor(
    profileId: Long,
    itemType: String,
    itemKey: String,
  ): RecentEntity? {
    val _sql: String = "SELECT * FROM recents WHERE profileId = ? AND itemType = ? AND itemKey = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, profileId)
        _argIndex = 2
        _stmt.bindText(_argIndex, itemType)
        _argIndex = 3
        _stmt.bindText(_argIndex, itemKey)
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
        val _columnIndexOfItemType: Int = getColumnIndexOrThrow(_stmt, "itemType")
        val _columnIndexOfItemKey: Int = getColumnIndexOrThrow(_stmt, "itemKey")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfLogoUrl: Int = getColumnIndexOrThrow(_stmt, "logoUrl")
        val _columnIndexOfLastWatchedAt: Int = getColumnIndexOrThrow(_stmt, "lastWatchedAt")
        val _columnIndexOfPositionMs: Int = getColumnIndexOrThrow(_stmt, "positionMs")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "durationMs")
        val _result: RecentEntity?
        if (_stmt.step()) {
          val _tmpProfileId: Long
          _tmpProfileId = _stmt.getLong(_columnIndexOfProfileId)
          val _tmpItemType: String
          _tmpItemType = _stmt.getText(_columnIndexOfItemType)
          val _tmpItemKey: String
          _tmpItemKey = _stmt.getText(_columnIndexOfItemKey)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpLogoUrl: String?
          if (_stmt.isNull(_columnIndexOfLogoUrl)) {
            _tmpLogoUrl = null
          } else {
            _tmpLogoUrl = _stmt.getText(_columnIndexOfLogoUrl)
          }
          val _tmpLastWatchedAt: Long
          _tmpLastWatchedAt = _stmt.getLong(_columnIndexOfLastWatchedAt)
          val _tmpPositionMs: Long
          _tmpPositionMs = _stmt.getLong(_columnIndexOfPositionMs)
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          _result =
              RecentEntity(_tmpProfileId,_tmpItemType,_tmpItemKey,_tmpName,_tmpLogoUrl,_tmpLastWatchedAt,_tmpPositionMs,_tmpDurationMs)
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
   * Overwrites progress and lastWatchedAt on an existing row. If no row has this key, the
   * statement changes nothing and no row is created, so upsert must have run first. Example:
   * positionMs 5000, durationMs 60000 and at 1234 bind to placeholders 1 to 3, then the three key
   * values bind to 4 to 6 in the WHERE clause.
   */
  public override suspend fun updatePosition(
    profileId: Long,
    itemType: String,
    itemKey: String,
    positionMs: Long,
    durationMs: Long,
    at: Long,
  ): Unit {
    val _sql: String = "UPDATE recents SET positionMs = ?, durationMs = ?, lastWatchedAt = ? WHERE profileId = ? AND itemType = ? AND itemKey = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, positionMs)
        _argIndex = 2
        _stmt.bindLong(_argIndex, durationMs)
        _argIndex = 3
        _stmt.bindLong(_argIndex, at)
        _argIndex = 4
        _stmt.bindLong(_argIndex, profileId)
        _argIndex = 5
        _stmt.bindText(_argIndex, itemType)
        _argIndex = 6
        _stmt.bindText(_argIndex, itemKey)
        // The single step executes the update; the number of changed rows is neither read nor
        // returned.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes at most one row, matched on the full key; a missing row is not an error.
   */
  public override suspend fun deleteFor(
    profileId: Long,
    itemType: String,
    itemKey: String,
  ): Unit {
    val _sql: String = "DELETE FROM recents WHERE profileId = ? AND itemType = ? AND itemKey = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, profileId)
        _argIndex = 2
        _stmt.bindText(_argIndex, itemType)
        _argIndex = 3
        _stmt.bindText(_argIndex, itemKey)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Clears every recents row of the profile, across all item types.
   */
  public override suspend fun deleteForProfile(profileId: Long): Unit {
    val _sql: String = "DELETE FROM recents WHERE profileId = ?"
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
     * Returns an empty list because every column binds directly as a Long or String with no type
     * converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
