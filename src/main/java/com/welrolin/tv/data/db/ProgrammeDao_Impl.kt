/*
 * Implements ProgrammeDao against the programmes table of a RoomDatabase by running SQL directly
 * on SQLite statements. Every method runs its block through performSuspending or
 * performInTransactionSuspending, which get a connection from db. Reads use a read-only connection
 * with no transaction, and writes use a writable one inside a transaction. Each read prepares a
 * statement, binds parameters by 1-based position, finds result columns by name, maps each row to
 * a ProgrammeEntity, and closes the statement in finally even if mapping throws. Calls share no
 * state besides db and the insert adapter.
 */
package com.welrolin.tv.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "ConvertToStringTemplate",
	"RedundantVisibilityModifier", "SpellCheckingInspection", "REDUNDANT_PROJECTION",
	"RemoveRedundantBackticks", "unused")
public class ProgrammeDao_Impl(
	private val db: RoomDatabase
) : ProgrammeDao {
	/**
	 * Writes each entity with INSERT OR REPLACE. An entity whose profileId, channelEpgId and
	 * startMs match an existing row replaces that row instead of failing on the primary key.
	 */
	private val insertAdapterOfProgrammeEntity: EntityInsertAdapter<ProgrammeEntity> = object : EntityInsertAdapter<ProgrammeEntity>() {
		protected override fun createQuery(): String = "INSERT OR REPLACE INTO `programmes` (`profileId`,`channelEpgId`,`startMs`,`endMs`,`title`,`description`) VALUES (?,?,?,?,?,?)"

		// Bind positions 1 to 6 must follow the column order in createQuery. Description is the
		// only nullable column, so a null value is bound as SQL NULL rather than as text.
		protected override fun bind(statement: SQLiteStatement, entity: ProgrammeEntity) {
			statement.bindLong(1, entity.profileId)
			statement.bindText(2, entity.channelEpgId)
			statement.bindLong(3, entity.startMs)
			statement.bindLong(4, entity.endMs)
			statement.bindText(5, entity.title)
			val _tmpDescription: String? = entity.description
			if (_tmpDescription == null) {
				statement.bindNull(6)
			} else {
				statement.bindText(6, _tmpDescription)
			}
		}
	}

	/**
	 * Inserts the whole list inside one write transaction, so a failure part way through leaves
	 * none of the items stored. An empty list writes nothing.
	 */
	public override suspend fun insertAll(items: List<ProgrammeEntity>): Unit = performSuspending(db, false, true) { _connection ->
		insertAdapterOfProgrammeEntity.insert(_connection, items)
	}

	/**
	 * Runs the interface's default replaceForProfile body inside one transaction, so its database
	 * steps commit together or roll back together.
	 */
	public override suspend fun replaceForProfile(profileId: Long, items: List<ProgrammeEntity>): Unit = performInTransactionSuspending(db) {
		super@ProgrammeDao_Impl.replaceForProfile(profileId, items)
	}

	public override suspend fun window(
		profileId: Long,
		epgIds: List<String>,
		fromMs: Long,
		toMs: Long,
	): List<ProgrammeEntity> {
		// The SQL is built at call time because the IN list needs one placeholder per epgId. The
		// query returns programmes that overlap the half-open range [fromMs, toMs). With fromMs
		// 1000 and toMs 2000, a programme from 500 to 1000 is excluded because its endMs is not
		// above 1000, while one from 1999 to 2500 is included.
		val _stringBuilder: StringBuilder = StringBuilder()
		_stringBuilder.append("SELECT * FROM programmes WHERE profileId = ")
		_stringBuilder.append("?")
		_stringBuilder.append(" AND channelEpgId IN (")
		val _inputSize: Int = epgIds.size
		appendPlaceholders(_stringBuilder, _inputSize)
		_stringBuilder.append(") AND endMs > ")
		_stringBuilder.append("?")
		_stringBuilder.append(" AND startMs < ")
		_stringBuilder.append("?")
		_stringBuilder.append(" ORDER BY channelEpgId, startMs")
		val _sql: String = _stringBuilder.toString()
		return performSuspending(db, true, false) { _connection ->
			val _stmt: SQLiteStatement = _connection.prepare(_sql)
			try {
				// profileId takes position 1 and the n ids take positions 2 to n+1, then fromMs
				// takes n+2 and toMs n+3. For three ids, fromMs binds at 5 and toMs at 6; for no
				// ids, they bind at 2 and 3.
				var _argIndex: Int = 1
				_stmt.bindLong(_argIndex, profileId)
				_argIndex = 2
				for (_item: String in epgIds) {
					_stmt.bindText(_argIndex, _item)
					_argIndex++
				}
				_argIndex = 2 + _inputSize
				_stmt.bindLong(_argIndex, fromMs)
				_argIndex = 3 + _inputSize
				_stmt.bindLong(_argIndex, toMs)
				// Columns are looked up by name because SELECT * fixes no order here. A missing
				// column throws rather than reading the wrong field.
				val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
				val _columnIndexOfChannelEpgId: Int = getColumnIndexOrThrow(_stmt, "channelEpgId")
				val _columnIndexOfStartMs: Int = getColumnIndexOrThrow(_stmt, "startMs")
				val _columnIndexOfEndMs: Int = getColumnIndexOrThrow(_stmt, "endMs")
				val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
				val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
				val _result: MutableList<ProgrammeEntity> = mutableListOf<ProgrammeEntity>()
				// Rows arrive grouped by channelEpgId and, within each channel, by startMs, as the
				// ORDER BY asks.
				while (_stmt.step()) {
					val _item_1: ProgrammeEntity
					val _tmpProfileId: Long
					_tmpProfileId = _stmt.getLong(_columnIndexOfProfileId)
					val _tmpChannelEpgId: String
					_tmpChannelEpgId = _stmt.getText(_columnIndexOfChannelEpgId)
					val _tmpStartMs: Long
					_tmpStartMs = _stmt.getLong(_columnIndexOfStartMs)
					val _tmpEndMs: Long
					_tmpEndMs = _stmt.getLong(_columnIndexOfEndMs)
					val _tmpTitle: String
					_tmpTitle = _stmt.getText(_columnIndexOfTitle)
					val _tmpDescription: String?
					if (_stmt.isNull(_columnIndexOfDescription)) {
						_tmpDescription = null
					} else {
						_tmpDescription = _stmt.getText(_columnIndexOfDescription)
					}
					_item_1 = ProgrammeEntity(_tmpProfileId,_tmpChannelEpgId,_tmpStartMs,_tmpEndMs,_tmpTitle,_tmpDescription)
					_result.add(_item_1)
				}
				_result
			} finally {
				_stmt.close()
			}
		}
	}

	public override suspend fun nowPlaying(
		profileId: Long,
		epgId: String,
		nowMs: Long,
	): ProgrammeEntity? {
		// Matches the programme airing at nowMs, with the start inclusive and the end exclusive.
		// With programmes 1000–2000 and 2000–3000 and nowMs 2000, only the second matches. If rows
		// overlap, the one with the earliest startMs wins, and null comes back when nothing is
		// airing.
		val _sql: String = "SELECT * FROM programmes WHERE profileId = ? AND channelEpgId = ? AND startMs <= ? AND endMs > ? ORDER BY startMs LIMIT 1"
		return performSuspending(db, true, false) { _connection ->
			val _stmt: SQLiteStatement = _connection.prepare(_sql)
			try {
				var _argIndex: Int = 1
				_stmt.bindLong(_argIndex, profileId)
				_argIndex = 2
				_stmt.bindText(_argIndex, epgId)
				_argIndex = 3
				_stmt.bindLong(_argIndex, nowMs)
				_argIndex = 4
				_stmt.bindLong(_argIndex, nowMs)
				val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
				val _columnIndexOfChannelEpgId: Int = getColumnIndexOrThrow(_stmt, "channelEpgId")
				val _columnIndexOfStartMs: Int = getColumnIndexOrThrow(_stmt, "startMs")
				val _columnIndexOfEndMs: Int = getColumnIndexOrThrow(_stmt, "endMs")
				val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
				val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
				val _result: ProgrammeEntity?
				if (_stmt.step()) {
					val _tmpProfileId: Long
					_tmpProfileId = _stmt.getLong(_columnIndexOfProfileId)
					val _tmpChannelEpgId: String
					_tmpChannelEpgId = _stmt.getText(_columnIndexOfChannelEpgId)
					val _tmpStartMs: Long
					_tmpStartMs = _stmt.getLong(_columnIndexOfStartMs)
					val _tmpEndMs: Long
					_tmpEndMs = _stmt.getLong(_columnIndexOfEndMs)
					val _tmpTitle: String
					_tmpTitle = _stmt.getText(_columnIndexOfTitle)
					val _tmpDescription: String?
					if (_stmt.isNull(_columnIndexOfDescription)) {
						_tmpDescription = null
					} else {
						_tmpDescription = _stmt.getText(_columnIndexOfDescription)
					}
					_result = ProgrammeEntity(_tmpProfileId,_tmpChannelEpgId,_tmpStartMs,_tmpEndMs,_tmpTitle,_tmpDescription)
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
	 * Returns the earliest programme for the channel whose startMs is not before nowMs, or null.
	 * With nowMs 1500 and programmes 1000–2000 and 2000–3000, it returns 2000–3000 and skips the
	 * one already airing.
	 */
	public override suspend fun next(
		profileId: Long,
		epgId: String,
		nowMs: Long,
	): ProgrammeEntity? {
		// At or after nowMs: a programme starting exactly at nowMs is returned by nowPlaying too.
		val _sql: String = "SELECT * FROM programmes WHERE profileId = ? AND channelEpgId = ? AND startMs >= ? ORDER BY startMs LIMIT 1"
		return performSuspending(db, true, false) { _connection ->
			val _stmt: SQLiteStatement = _connection.prepare(_sql)
			try {
				var _argIndex: Int = 1
				_stmt.bindLong(_argIndex, profileId)
				_argIndex = 2
				_stmt.bindText(_argIndex, epgId)
				_argIndex = 3
				_stmt.bindLong(_argIndex, nowMs)
				val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
				val _columnIndexOfChannelEpgId: Int = getColumnIndexOrThrow(_stmt, "channelEpgId")
				val _columnIndexOfStartMs: Int = getColumnIndexOrThrow(_stmt, "startMs")
				val _columnIndexOfEndMs: Int = getColumnIndexOrThrow(_stmt, "endMs")
				val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
				val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
				val _result: ProgrammeEntity?
				if (_stmt.step()) {
					val _tmpProfileId: Long
					_tmpProfileId = _stmt.getLong(_columnIndexOfProfileId)
					val _tmpChannelEpgId: String
					_tmpChannelEpgId = _stmt.getText(_columnIndexOfChannelEpgId)
					val _tmpStartMs: Long
					_tmpStartMs = _stmt.getLong(_columnIndexOfStartMs)
					val _tmpEndMs: Long
					_tmpEndMs = _stmt.getLong(_columnIndexOfEndMs)
					val _tmpTitle: String
					_tmpTitle = _stmt.getText(_columnIndexOfTitle)
					val _tmpDescription: String?
					if (_stmt.isNull(_columnIndexOfDescription)) {
						_tmpDescription = null
					} else {
						_tmpDescription = _stmt.getText(_columnIndexOfDescription)
					}
					_result = ProgrammeEntity(_tmpProfileId,_tmpChannelEpgId,_tmpStartMs,_tmpEndMs,_tmpTitle,_tmpDescription)
				} else {
					_result = null
				}
				_result
			} finally {
				_stmt.close()
			}
		}
	}

	public override suspend fun count(profileId: Long): Int {
		// COUNT(*) yields a single row even when the profile has no programmes, giving 0. The
		// value is read as a Long and narrowed to Int.
		val _sql: String = "SELECT COUNT(*) FROM programmes WHERE profileId = ?"
		return performSuspending(db, true, false) { _connection ->
			val _stmt: SQLiteStatement = _connection.prepare(_sql)
			try {
				var _argIndex: Int = 1
				_stmt.bindLong(_argIndex, profileId)
				val _result: Int
				if (_stmt.step()) {
					val _tmp: Int
					_tmp = _stmt.getLong(0).toInt()
					_result = _tmp
				} else {
					_result = 0
				}
				_result
			} finally {
				_stmt.close()
			}
		}
	}

	public override suspend fun maxEndMs(profileId: Long): Long? {
		// MAX over no matching rows gives one row holding NULL, so null here means the profile has
		// no programmes stored.
		val _sql: String = "SELECT MAX(endMs) FROM programmes WHERE profileId = ?"
		return performSuspending(db, true, false) { _connection ->
			val _stmt: SQLiteStatement = _connection.prepare(_sql)
			try {
				var _argIndex: Int = 1
				_stmt.bindLong(_argIndex, profileId)
				val _result: Long?
				if (_stmt.step()) {
					val _tmp: Long?
					if (_stmt.isNull(0)) {
						_tmp = null
					} else {
						_tmp = _stmt.getLong(0)
					}
					_result = _tmp
				} else {
					_result = null
				}
				_result
			} finally {
				_stmt.close()
			}
		}
	}

	public override suspend fun searchUpcoming(
		profileId: Long,
		q: String,
		nowMs: Long,
	): List<ProgrammeEntity> {
		// Finds programmes whose title contains q and that have not yet ended, which includes one
		// airing now, at most 50 with the earliest start first. Because of ESCAPE, a backslash in
		// q makes the following % or _ literal, while unescaped ones act as wildcards. An empty q
		// matches every title.
		val _sql: String = "SELECT * FROM programmes WHERE profileId = ? AND endMs > ? AND title LIKE '%' || ? || '%' ESCAPE '\\' ORDER BY startMs LIMIT 50"
		return performSuspending(db, true, false) { _connection ->
			val _stmt: SQLiteStatement = _connection.prepare(_sql)
			try {
				var _argIndex: Int = 1
				_stmt.bindLong(_argIndex, profileId)
				_argIndex = 2
				_stmt.bindLong(_argIndex, nowMs)
				_argIndex = 3
				_stmt.bindText(_argIndex, q)
				val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
				val _columnIndexOfChannelEpgId: Int = getColumnIndexOrThrow(_stmt, "channelEpgId")
				val _columnIndexOfStartMs: Int = getColumnIndexOrThrow(_stmt, "startMs")
				val _columnIndexOfEndMs: Int = getColumnIndexOrThrow(_stmt, "endMs")
				val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
				val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
				val _result: MutableList<ProgrammeEntity> = mutableListOf<ProgrammeEntity>()
				while (_stmt.step()) {
					val _item: ProgrammeEntity
					val _tmpProfileId: Long
					_tmpProfileId = _stmt.getLong(_columnIndexOfProfileId)
					val _tmpChannelEpgId: String
					_tmpChannelEpgId = _stmt.getText(_columnIndexOfChannelEpgId)
					val _tmpStartMs: Long
					_tmpStartMs = _stmt.getLong(_columnIndexOfStartMs)
					val _tmpEndMs: Long
					_tmpEndMs = _stmt.getLong(_columnIndexOfEndMs)
					val _tmpTitle: String
					_tmpTitle = _stmt.getText(_columnIndexOfTitle)
					val _tmpDescription: String?
					if (_stmt.isNull(_columnIndexOfDescription)) {
						_tmpDescription = null
					} else {
						_tmpDescription = _stmt.getText(_columnIndexOfDescription)
					}
					_item = ProgrammeEntity(_tmpProfileId,_tmpChannelEpgId,_tmpStartMs,_tmpEndMs,_tmpTitle,_tmpDescription)
					_result.add(_item)
				}
				_result
			} finally {
				_stmt.close()
			}
		}
	}

	/**
	 * Removes every programme row of the profile in one write transaction.
	 */
	public override suspend fun deleteForProfile(profileId: Long): Unit = performSuspending(db, false, true) { _connection ->
		val _sql: String = "DELETE FROM programmes WHERE profileId = ?"
		val _stmt: SQLiteStatement = _connection.prepare(_sql)
		try {
			var _argIndex: Int = 1
			_stmt.bindLong(_argIndex, profileId)
			_stmt.step()
		} finally {
			_stmt.close()
		}
	}

	/**
	 * Deletes only programmes that ended strictly before beforeMs, so one ending exactly at
	 * beforeMs is kept.
	 */
	public override suspend fun prunePast(profileId: Long, beforeMs: Long): Unit = performSuspending(db, false, true) { _connection ->
		val _sql: String = "DELETE FROM programmes WHERE profileId = ? AND endMs < ?"
		val _stmt: SQLiteStatement = _connection.prepare(_sql)
		try {
			var _argIndex: Int = 1
			_stmt.bindLong(_argIndex, profileId)
			_argIndex = 2
			_stmt.bindLong(_argIndex, beforeMs)
			_stmt.step()
		} finally {
			_stmt.close()
		}
	}

	public companion object {
		/**
		 * Empty because every column maps directly to Long or String, so no type converter is
		 * needed.
		 */
		public fun getRequiredConverters(): List<KClass<*>> = emptyList()
	}
}
