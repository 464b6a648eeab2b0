/*
 * Maps rows of the profiles table to ProfileEntity objects and back, using Room's SQLite driver
 * API. Inserts and deletes go through two adapters built once in init. The insert adapter binds
 * eleven values that must line up with its column list, and the delete adapter is keyed on id
 * alone. Each single-column update prepares its own UPDATE statement. Reads resolve column indices
 * by name, step through the rows and turn the type column into a ProfileType with the two private
 * helpers, which must stay in step with each other. Every prepared statement is closed in a
 * finally block, and observeAll emits again whenever Room reports a write to profiles.
 */
package com.welrolin.tv.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Room implementation of ProfileDao, written by hand in the form Room 2.8 generates (no annotation
 * processor runs in this build). Each method runs the SQL of its annotation in ProfileDao.
 */
@Suppress("ASSIGNED_BUT_NEVER_ACCESSED_VARIABLE", "LocalVariableName", "MayBeConstant",
    "RedundantVisibilityModifier", "RedundantUnitReturnType", "REDUNDANT_PROJECTION",
    "RemoveRedundantBackticks", "SqlUnresolvedReference", "SqlResolve", "UNCHECKED_CAST",
    "RemoveExplicitTypeArguments", "ConvertSecondaryConstructorToPrimary",
    "KotlinRedundantDiagnosticSuppress")
public class ProfileDao_Impl(
  __db: RoomDatabase,
) : ProfileDao {
  /**
   * Every method borrows its connection from this database, through performSuspending or
   * createFlow. The adapters hold no connection of their own; one is handed to them on each call.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused for each insert; it turns one ProfileEntity into the bound
   * INSERT statement.
   */
  private val __insertAdapterOfProfileEntity: EntityInsertAdapter<ProfileEntity>

  private val __deleteAdapterOfProfileEntity: EntityDeleteOrUpdateAdapter<ProfileEntity>

  init {
    this.__db = __db
    this.__insertAdapterOfProfileEntity = object : EntityInsertAdapter<ProfileEntity>() {
      // nullif(?, 0) turns an id of 0 into NULL, so an entity with id 0 stores a key chosen by
      // SQLite (if id is the integer primary key) instead of a literal 0. Any other id, say 7,
      // conflicts with row 7, and OR REPLACE deletes that row and writes this one in its place.
      // The same call therefore both creates and overwrites a profile.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `profiles` (`id`,`name`,`type`,`source`,`username`,`password`,`epgUrl`,`lastRefreshedAt`,`epgOverrideUrl`,`epgLastRefreshedAt`,`vodLastRefreshedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)"

      // Parameter numbers 1 to 11 follow the column order in createQuery, and changing one side
      // without the other writes values into the wrong columns. A null field is bound with
      // bindNull, because bindText and bindLong take non-null values.
      protected override fun bind(statement: SQLiteStatement, entity: ProfileEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        // The enum is stored by its constant name. Renaming a ProfileType constant changes what
        // gets written, and rows saved under the old name then fail to read back.
        statement.bindText(3, __ProfileType_enumToString(entity.type))
        statement.bindText(4, entity.source)
        val _tmpUsername: String? = entity.username
        if (_tmpUsername == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpUsername)
        }
        val _tmpPassword: String? = entity.password
        if (_tmpPassword == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpPassword)
        }
        val _tmpEpgUrl: String? = entity.epgUrl
        if (_tmpEpgUrl == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpEpgUrl)
        }
        val _tmpLastRefreshedAt: Long? = entity.lastRefreshedAt
        if (_tmpLastRefreshedAt == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpLastRefreshedAt)
        }
        val _tmpEpgOverrideUrl: String? = entity.epgOverrideUrl
        if (_tmpEpgOverrideUrl == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpEpgOverrideUrl)
        }
        val _tmpEpgLastRefreshedAt: Long? = entity.epgLastRefreshedAt
        if (_tmpEpgLastRefreshedAt == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, _tmpEpgLastRefreshedAt)
        }
        val _tmpVodLastRefreshedAt: Long? = entity.vodLastRefreshedAt
        if (_tmpVodLastRefreshedAt == null) {
          statement.bindNull(11)
        } else {
          statement.bindLong(11, _tmpVodLastRefreshedAt)
        }
      }
    }
    this.__deleteAdapterOfProfileEntity = object : EntityDeleteOrUpdateAdapter<ProfileEntity>() {
      // Only the id of the passed entity is bound. The row is removed even if the entity's other
      // fields differ from what is stored.
      protected override fun createQuery(): String = "DELETE FROM `profiles` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: ProfileEntity) {
        statement.bindLong(1, entity.id)
      }
    }
  }

  /**
   * The query runs once when the Flow is collected and again each time Room reports a write to
   * profiles. The false argument means this read is not wrapped in a transaction.
   */
  public override fun observeAll(): Flow<List<ProfileEntity>> {
    val _sql: String = "SELECT * FROM profiles ORDER BY id"
    return createFlow(__db, false, arrayOf("profiles")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Indices are looked up by name once per run, before stepping, so the loop does not depend
        // on the column order that SELECT * returns. If a column is missing from the table, the
        // lookup throws here before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
        val _columnIndexOfUsername: Int = getColumnIndexOrThrow(_stmt, "username")
        val _columnIndexOfPassword: Int = getColumnIndexOrThrow(_stmt, "password")
        val _columnIndexOfEpgUrl: Int = getColumnIndexOrThrow(_stmt, "epgUrl")
        val _columnIndexOfLastRefreshedAt: Int = getColumnIndexOrThrow(_stmt, "lastRefreshedAt")
        val _columnIndexOfEpgOverrideUrl: Int = getColumnIndexOrThrow(_stmt, "epgOverrideUrl")
        val _columnIndexOfEpgLastRefreshedAt: Int = getColumnIndexOrThrow(_stmt, "epgLastRefreshedAt")
        val _columnIndexOfVodLastRefreshedAt: Int = getColumnIndexOrThrow(_stmt, "vodLastRefreshedAt")
        val _result: MutableList<ProfileEntity> = mutableListOf()
        // step returns false after the last row, so an empty table yields an empty list rather
        // than null.
        while (_stmt.step()) {
          val _item: ProfileEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpType: ProfileType
          // A stored type string other than the three known names throws from the helper, and the
          // whole query run fails with it.
          _tmpType = __ProfileType_stringToEnum(_stmt.getText(_columnIndexOfType))
          val _tmpSource: String
          _tmpSource = _stmt.getText(_columnIndexOfSource)
          val _tmpUsername: String?
          if (_stmt.isNull(_columnIndexOfUsername)) {
            _tmpUsername = null
          } else {
            _tmpUsername = _stmt.getText(_columnIndexOfUsername)
          }
          val _tmpPassword: String?
          if (_stmt.isNull(_columnIndexOfPassword)) {
            _tmpPassword = null
          } else {
            _tmpPassword = _stmt.getText(_columnIndexOfPassword)
          }
          val _tmpEpgUrl: String?
          if (_stmt.isNull(_columnIndexOfEpgUrl)) {
            _tmpEpgUrl = null
          } else {
            _tmpEpgUrl = _stmt.getText(_columnIndexOfEpgUrl)
          }
          val _tmpLastRefreshedAt: Long?
          if (_stmt.isNull(_columnIndexOfLastRefreshedAt)) {
            _tmpLastRefreshedAt = null
          } else {
            _tmpLastRefreshedAt = _stmt.getLong(_columnIndexOfLastRefreshedAt)
          }
          val _tmpEpgOverrideUrl: String?
          if (_stmt.isNull(_columnIndexOfEpgOverrideUrl)) {
            _tmpEpgOverrideUrl = null
          } else {
            _tmpEpgOverrideUrl = _stmt.getText(_columnIndexOfEpgOverrideUrl)
          }
          val _tmpEpgLastRefreshedAt: Long?
          if (_stmt.isNull(_columnIndexOfEpgLastRefreshedAt)) {
            _tmpEpgLastRefreshedAt = null
          } else {
            _tmpEpgLastRefreshedAt = _stmt.getLong(_columnIndexOfEpgLastRefreshedAt)
          }
          val _tmpVodLastRefreshedAt: Long?
          if (_stmt.isNull(_columnIndexOfVodLastRefreshedAt)) {
            _tmpVodLastRefreshedAt = null
          } else {
            _tmpVodLastRefreshedAt = _stmt.getLong(_columnIndexOfVodLastRefreshedAt)
          }
          // The arguments are positional and must follow the parameter order of the ProfileEntity
          // constructor.
          _item = ProfileEntity(_tmpId,_tmpName,_tmpType,_tmpSource,_tmpUsername,_tmpPassword,_tmpEpgUrl,_tmpLastRefreshedAt,_tmpEpgOverrideUrl,_tmpEpgLastRefreshedAt,_tmpVodLastRefreshedAt)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a conversion above throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun getById(id: Long): ProfileEntity? {
    val _sql: String = "SELECT * FROM profiles WHERE id = ?"
    // The arguments true, false mark this read as read-only and run it outside a transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
        val _columnIndexOfUsername: Int = getColumnIndexOrThrow(_stmt, "username")
        val _columnIndexOfPassword: Int = getColumnIndexOrThrow(_stmt, "password")
        val _columnIndexOfEpgUrl: Int = getColumnIndexOrThrow(_stmt, "epgUrl")
        val _columnIndexOfLastRefreshedAt: Int = getColumnIndexOrThrow(_stmt, "lastRefreshedAt")
        val _columnIndexOfEpgOverrideUrl: Int = getColumnIndexOrThrow(_stmt, "epgOverrideUrl")
        val _columnIndexOfEpgLastRefreshedAt: Int = getColumnIndexOrThrow(_stmt, "epgLastRefreshedAt")
        val _columnIndexOfVodLastRefreshedAt: Int = getColumnIndexOrThrow(_stmt, "vodLastRefreshedAt")
        val _result: ProfileEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpType: ProfileType
          _tmpType = __ProfileType_stringToEnum(_stmt.getText(_columnIndexOfType))
          val _tmpSource: String
          _tmpSource = _stmt.getText(_columnIndexOfSource)
          val _tmpUsername: String?
          if (_stmt.isNull(_columnIndexOfUsername)) {
            _tmpUsername = null
          } else {
            _tmpUsername = _stmt.getText(_columnIndexOfUsername)
          }
          val _tmpPassword: String?
          if (_stmt.isNull(_columnIndexOfPassword)) {
            _tmpPassword = null
          } else {
            _tmpPassword = _stmt.getText(_columnIndexOfPassword)
          }
          val _tmpEpgUrl: String?
          if (_stmt.isNull(_columnIndexOfEpgUrl)) {
            _tmpEpgUrl = null
          } else {
            _tmpEpgUrl = _stmt.getText(_columnIndexOfEpgUrl)
          }
          val _tmpLastRefreshedAt: Long?
          if (_stmt.isNull(_columnIndexOfLastRefreshedAt)) {
            _tmpLastRefreshedAt = null
          } else {
            _tmpLastRefreshedAt = _stmt.getLong(_columnIndexOfLastRefreshedAt)
          }
          val _tmpEpgOverrideUrl: String?
          if (_stmt.isNull(_columnIndexOfEpgOverrideUrl)) {
            _tmpEpgOverrideUrl = null
          } else {
            _tmpEpgOverrideUrl = _stmt.getText(_columnIndexOfEpgOverrideUrl)
          }
          val _tmpEpgLastRefreshedAt: Long?
          if (_stmt.isNull(_columnIndexOfEpgLastRefreshedAt)) {
            _tmpEpgLastRefreshedAt = null
          } else {
            _tmpEpgLastRefreshedAt = _stmt.getLong(_columnIndexOfEpgLastRefreshedAt)
          }
          val _tmpVodLastRefreshedAt: Long?
          if (_stmt.isNull(_columnIndexOfVodLastRefreshedAt)) {
            _tmpVodLastRefreshedAt = null
          } else {
            _tmpVodLastRefreshedAt = _stmt.getLong(_columnIndexOfVodLastRefreshedAt)
          }
          _result = ProfileEntity(_tmpId,_tmpName,_tmpType,_tmpSource,_tmpUsername,_tmpPassword,_tmpEpgUrl,_tmpLastRefreshedAt,_tmpEpgOverrideUrl,_tmpEpgLastRefreshedAt,_tmpVodLastRefreshedAt)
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
   * Runs as a write inside a transaction (false, true). It returns the row id of the written row,
   * for example the newly assigned key when the entity's id was 0.
   */
  public override suspend fun insert(profile: ProfileEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfProfileEntity.insertAndReturnId(_connection, profile)
    _result
  }

  /**
   * Removes at most one row. An id that matches nothing leaves the table unchanged and raises no
   * error.
   */
  public override suspend fun delete(profile: ProfileEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfProfileEntity.handle(_connection, profile)
  }

  public override suspend fun markRefreshed(
    id: Long,
    at: Long,
    epgUrl: String?,
  ): Unit {
    // Sets both columns in one statement. A null epgUrl writes NULL, so it clears the stored URL
    // rather than keeping the old one.
    val _sql: String = "UPDATE profiles SET lastRefreshedAt = ?, epgUrl = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, at)
        _argIndex = 2
        if (epgUrl == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, epgUrl)
        }
        _argIndex = 3
        _stmt.bindLong(_argIndex, id)
        // A single step executes the UPDATE. If the id is missing, no row changes and nothing is
        // raised.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A null url writes NULL into epgOverrideUrl, so passing null clears a stored override.
   */
  public override suspend fun setEpgOverride(id: Long, url: String?): Unit {
    val _sql: String = "UPDATE profiles SET epgOverrideUrl = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        if (url == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, url)
        }
        _argIndex = 2
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Changes only epgLastRefreshedAt; lastRefreshedAt and vodLastRefreshedAt keep their values.
   */
  public override suspend fun markEpgRefreshed(id: Long, at: Long): Unit {
    val _sql: String = "UPDATE profiles SET epgLastRefreshedAt = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, at)
        _argIndex = 2
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same shape as markEpgRefreshed, but for vodLastRefreshedAt. Each of the three refresh
   * timestamps is set by its own method and never by the others.
   */
  public override suspend fun markVodRefreshed(id: Long, at: Long): Unit {
    val _sql: String = "UPDATE profiles SET vodLastRefreshedAt = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, at)
        _argIndex = 2
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The when has no else branch, so a new ProfileType constant stops compilation here until it is
   * given a string. The stringToEnum helper below also needs the matching branch, or reading that
   * value back throws.
   */
  private fun __ProfileType_enumToString(_value: ProfileType): String = when (_value) {
    ProfileType.M3U_URL -> "M3U_URL"
    ProfileType.M3U_FILE -> "M3U_FILE"
    ProfileType.XTREAM -> "XTREAM"
  }

  private fun __ProfileType_stringToEnum(_value: String): ProfileType = when (_value) {
    "M3U_URL" -> ProfileType.M3U_URL
    "M3U_FILE" -> ProfileType.M3U_FILE
    "XTREAM" -> ProfileType.XTREAM
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  public companion object {
    /**
     * The list is empty because the only non-primitive column, type, is converted by the private
     * helpers above and not by a type converter class.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
