/*
 * Stores and reads each profile's categories and channels over Room's SQLite connections. Writes
 * use performSuspending with a write connection inside a transaction, and one-shot reads use a
 * read-only connection without one. The observe methods build Flows with createFlow that re-run
 * their query whenever the watched table changes. Every DELETE and SELECT binds the profile id as
 * its first argument, resolves column indexes by name before stepping rows into entities, and
 * closes its statement in finally so a failed read does not leave it open. replaceAll alone groups
 * other DAO calls into one transaction.
 */
package com.welrolin.tv.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Room implementation of ContentDao, written by hand in the form Room 2.8 generates (no annotation
 * processor runs in this build). Each method runs the SQL of its annotation in ContentDao.
 */
@Suppress("ASSIGNED_BUT_NEVER_ACCESSED_VARIABLE", "LocalVariableName", "MayBeConstant",
    "RedundantVisibilityModifier", "RedundantUnitReturnType", "REDUNDANT_PROJECTION",
    "RemoveRedundantBackticks", "SqlUnresolvedReference", "SqlResolve", "UNCHECKED_CAST",
    "RemoveExplicitTypeArguments", "ConvertSecondaryConstructorToPrimary",
    "KotlinRedundantDiagnosticSuppress")
public class ContentDao_Impl(
  __db: RoomDatabase,
) : ContentDao {
  /**
   * Shared by every method; each call borrows a connection from it for the length of one block.
   */
  private val __db: RoomDatabase

  /**
   * Holds the category INSERT; insert(connection, list) prepares it once, then binds and steps it
   * for each list element in order.
   */
  private val __insertAdapterOfCategoryEntity_1: EntityInsertAdapter<CategoryEntity>

  /**
   * Same pattern for channels, with its own statement text and binder.
   */
  private val __insertAdapterOfChannelEntity_1: EntityInsertAdapter<ChannelEntity>

  init {
    // this.__db is the property and the bare __db the constructor parameter it is set from.
    this.__db = __db
    // Both adapters are built once per DAO and reused by every insert call; each call prepares its
    // statement on the connection it is given.
    this.__insertAdapterOfCategoryEntity_1 = object : EntityInsertAdapter<CategoryEntity>() {
      // nullif(?, 0) stores an id of 0 as NULL and any other id as given, so new entities built
      // with id 0 leave the key to SQLite when id is the table's integer primary key. OR ABORT
      // makes a uniqueness or NOT NULL conflict throw instead of replacing a row.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `categories` (`id`,`profileId`,`key`,`name`,`sortIndex`) VALUES (nullif(?, 0),?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CategoryEntity) {
        // Placeholders are numbered from 1 and follow the column list in the INSERT; moving a
        // column there means renumbering these binds.
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.profileId)
        statement.bindText(3, entity.key)
        statement.bindText(4, entity.name)
        // sortIndex is an Int widened to Long for binding; observeCategories narrows it back with
        // toInt.
        statement.bindLong(5, entity.sortIndex.toLong())
      }
    }
    this.__insertAdapterOfChannelEntity_1 = object : EntityInsertAdapter<ChannelEntity>() {
      // Same id and conflict rules as the category insert, over nine columns bound in listed
      // order.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `channels` (`id`,`profileId`,`categoryKey`,`number`,`name`,`logoUrl`,`tvgId`,`streamUrl`,`stableKey`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ChannelEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.profileId)
        statement.bindText(3, entity.categoryKey)
        statement.bindLong(4, entity.number.toLong())
        statement.bindText(5, entity.name)
        val _tmpLogoUrl: String? = entity.logoUrl
        // logoUrl and tvgId are the only fields this binder checks for null, binding SQL NULL in
        // their place; every other field is bound as a value.
        if (_tmpLogoUrl == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpLogoUrl)
        }
        val _tmpTvgId: String? = entity.tvgId
        if (_tmpTvgId == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpTvgId)
        }
        statement.bindText(8, entity.streamUrl)
        statement.bindText(9, entity.stableKey)
      }
    }
  }

  /**
   * Runs ContentDao's own replaceAll body inside one transaction, so whatever DAO calls it makes
   * commit together, or all roll back if one throws, and readers on other connections see only
   * committed data.
   */
  public override suspend fun replaceAll(
    profileId: Long,
    categories: List<CategoryEntity>,
    channels: List<ChannelEntity>,
  ): Unit = performInTransactionSuspending(__db) {
    // super@ContentDao_Impl selects the interface's default body; calling replaceAll without it
    // would recurse into this override forever.
    super@ContentDao_Impl.replaceAll(profileId, categories, channels)
  }

  /**
   * Inserts the list in a write transaction of its own, or inside replaceAll's when called from
   * there. An empty list steps nothing, and a row that aborts throws out of the transaction, which
   * then rolls back.
   */
  public override suspend fun insertCategories(items: List<CategoryEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCategoryEntity_1.insert(_connection, items)
  }

  /**
   * Same as insertCategories but through the channel adapter, so the channel id and conflict rules
   * apply.
   */
  public override suspend fun insertChannels(items: List<ChannelEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfChannelEntity_1.insert(_connection, items)
  }

  public override suspend fun deleteChannels(profileId: Long): Unit {
    // Removes every channel of the profile, whatever its category.
    val _sql: String = "DELETE FROM channels WHERE profileId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, profileId)
        // DELETE produces no rows, so one step executes it; the boolean result is ignored and the
        // block returns Unit.
        _stmt.step()
      } finally {
        // Closing in finally releases the prepared statement even when step throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteCategories(profileId: Long): Unit {
    // Removes the profile's categories only; this statement touches no channel rows.
    val _sql: String = "DELETE FROM categories WHERE profileId = ?"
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

  public override fun observeCategories(profileId: Long): Flow<List<CategoryEntity>> {
    val _sql: String = "SELECT * FROM categories WHERE profileId = ? ORDER BY sortIndex"
    // The false argument means no transaction around the read, and arrayOf("categories") is the
    // watch list. The flow emits once when collected and again after any change to the categories
    // table, including changes to other profiles' rows, since change tracking is per table.
    return createFlow(__db, false, arrayOf("categories")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, profileId)
        // SELECT * leaves column order to the table, so positions are looked up by name once per
        // run; a missing column throws before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
        val _columnIndexOfKey: Int = getColumnIndexOrThrow(_stmt, "key")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfSortIndex: Int = getColumnIndexOrThrow(_stmt, "sortIndex")
        val _result: MutableList<CategoryEntity> = mutableListOf()
        // step returns true for each row and false once rows run out, which ends the loop.
        while (_stmt.step()) {
          val _item: CategoryEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpProfileId: Long
          _tmpProfileId = _stmt.getLong(_columnIndexOfProfileId)
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfKey)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpSortIndex: Int
          // toInt keeps only the low 32 bits, so a stored sortIndex of 4294967297 would read back
          // as 1.
          _tmpSortIndex = _stmt.getLong(_columnIndexOfSortIndex).toInt()
          // Arguments are positional and must follow CategoryEntity's constructor order of id,
          // profile id, key, name and sort index.
          _item = CategoryEntity(_tmpId,_tmpProfileId,_tmpKey,_tmpName,_tmpSortIndex)
          _result.add(_item)
        }
        // When no rows match, the result is an empty list, never null.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun allChannels(profileId: Long): List<ChannelEntity> {
    // Same rows and order as observeAllChannels, read once.
    val _sql: String = "SELECT * FROM channels WHERE profileId = ? ORDER BY number"
    // The arguments true and false ask for a read-only connection and no transaction, since a
    // single SELECT needs neither.
    return performSuspending(__db, true, false) { _connection ->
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
        // Rows arrive sorted by channel number from the ORDER BY, and the list keeps that order.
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
          // Channel numbers are read as Long and narrowed to Int, matching the Int that byNumber
          // binds.
          _tmpNumber = _stmt.getLong(_columnIndexOfNumber).toInt()
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          // isNull is tested first so a SQL NULL becomes a Kotlin null rather than text; tvgId
          // below follows the same rule.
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
          // ChannelEntity is built positionally in the order id, profile id, category key, number,
          // name, logoUrl, tvgId, stream URL and stable key; reordering the entity's constructor
          // means reordering these arguments.
          _item = ChannelEntity(_tmpId,_tmpProfileId,_tmpCategoryKey,_tmpNumber,_tmpName,_tmpLogoUrl,_tmpTvgId,_tmpStreamUrl,_tmpStableKey)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeAllChannels(profileId: Long): Flow<List<ChannelEntity>> {
    val _sql: String = "SELECT * FROM channels WHERE profileId = ? ORDER BY number"
    // Unlike allChannels, this returns a Flow: the query re-runs after inserts or deletes on the
    // channels table for any profile and emits the fresh list.
    return createFlow(__db, false, arrayOf("channels")) { _connection ->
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

  public override fun observeChannels(profileId: Long, categoryKey: String): Flow<List<ChannelEntity>> {
    // categoryKey is compared with =, so only channels whose key equals the argument are returned,
    // ordered by channel number.
    val _sql: String = "SELECT * FROM channels WHERE profileId = ? AND categoryKey = ? ORDER BY number"
    return createFlow(__db, false, arrayOf("channels")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, profileId)
        _argIndex = 2
        // The second placeholder takes the category key; a key absent from channels gives an empty
        // list rather than an error.
        _stmt.bindText(_argIndex, categoryKey)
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

  public override suspend fun channelByStableKey(profileId: Long, stableKey: String): ChannelEntity? {
    // LIMIT 1 and a single step return at most one channel of this profile; no match returns null
    // rather than throwing.
    val _sql: String = "SELECT * FROM channels WHERE profileId = ? AND stableKey = ? LIMIT 1"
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
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfLogoUrl: Int = getColumnIndexOrThrow(_stmt, "logoUrl")
        val _columnIndexOfTvgId: Int = getColumnIndexOrThrow(_stmt, "tvgId")
        val _columnIndexOfStreamUrl: Int = getColumnIndexOrThrow(_stmt, "streamUrl")
        val _columnIndexOfStableKey: Int = getColumnIndexOrThrow(_stmt, "stableKey")
        val _result: ChannelEntity?
        if (_stmt.step()) {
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
          _result = ChannelEntity(_tmpId,_tmpProfileId,_tmpCategoryKey,_tmpNumber,_tmpName,_tmpLogoUrl,_tmpTvgId,_tmpStreamUrl,_tmpStableKey)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun byNumber(profileId: Long, number: Int): ChannelEntity? {
    // number is bound as a Long; when several of the profile's channels share a number, the query
    // does not fix which of them is returned.
    val _sql: String = "SELECT * FROM channels WHERE profileId = ? AND number = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, profileId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, number.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
        val _columnIndexOfCategoryKey: Int = getColumnIndexOrThrow(_stmt, "categoryKey")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfLogoUrl: Int = getColumnIndexOrThrow(_stmt, "logoUrl")
        val _columnIndexOfTvgId: Int = getColumnIndexOrThrow(_stmt, "tvgId")
        val _columnIndexOfStreamUrl: Int = getColumnIndexOrThrow(_stmt, "streamUrl")
        val _columnIndexOfStableKey: Int = getColumnIndexOrThrow(_stmt, "stableKey")
        val _result: ChannelEntity?
        if (_stmt.step()) {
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
          _result = ChannelEntity(_tmpId,_tmpProfileId,_tmpCategoryKey,_tmpNumber,_tmpName,_tmpLogoUrl,_tmpTvgId,_tmpStreamUrl,_tmpStableKey)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun channelCount(profileId: Long): Int {
    // COUNT(*) without GROUP BY produces exactly one row, read from column 0; the 0 branch covers
    // a step that returns no row.
    val _sql: String = "SELECT COUNT(*) FROM channels WHERE profileId = ?"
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

  public override suspend fun searchChannels(profileId: Long, q: String): List<ChannelEntity> {
    // Matches names containing q anywhere: q = "news" becomes the pattern %news%, and an empty q
    // gives %%, which matches every channel of the profile. SQLite's LIKE ignores case for ASCII
    // letters by default, and with this ESCAPE clause a backslash in q makes the next character
    // literal, so "50\%" finds names containing "50%". There is no ORDER BY, so result order is
    // unspecified.
    val _sql: String = "SELECT * FROM channels WHERE profileId = ? AND name LIKE '%' || ? || '%' ESCAPE '\\'"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, profileId)
        _argIndex = 2
        // q is bound as a value, not spliced into the SQL text, so quotes in it cannot change the
        // statement.
        _stmt.bindText(_argIndex, q)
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

  public override suspend fun byId(profileId: Long, channelId: Long): ChannelEntity? {
    // Filtering on profile id too means an id that exists only under another profile returns null;
    // byId(1, 42) finds nothing when row 42 belongs to profile 2.
    val _sql: String = "SELECT * FROM channels WHERE profileId = ? AND id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, profileId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, channelId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
        val _columnIndexOfCategoryKey: Int = getColumnIndexOrThrow(_stmt, "categoryKey")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfLogoUrl: Int = getColumnIndexOrThrow(_stmt, "logoUrl")
        val _columnIndexOfTvgId: Int = getColumnIndexOrThrow(_stmt, "tvgId")
        val _columnIndexOfStreamUrl: Int = getColumnIndexOrThrow(_stmt, "streamUrl")
        val _columnIndexOfStableKey: Int = getColumnIndexOrThrow(_stmt, "stableKey")
        val _result: ChannelEntity?
        if (_stmt.step()) {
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
          _result = ChannelEntity(_tmpId,_tmpProfileId,_tmpCategoryKey,_tmpNumber,_tmpName,_tmpLogoUrl,_tmpTvgId,_tmpStreamUrl,_tmpStableKey)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Reports that no type converters are needed: every column here is read and bound as Long, Int
     * or String.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
