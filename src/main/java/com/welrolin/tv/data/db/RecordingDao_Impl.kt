/*
 * Stores and queries two tables, recordings and scheduled_recordings, mapping their rows to
 * RecordingEntity and ScheduledRecordingEntity. Inserts go through two INSERT OR REPLACE adapters
 * built once in init. Status changes, updates and deletes each prepare their own statement. Status
 * values are plain strings that the SQL compares against the literals 'RECORDING', 'PENDING' and
 * 'RUNNING', so a row is only found by these queries if it was written with exactly those
 * spellings. The two observe methods return Flows that re-run when their table changes, the other
 * reads and all writes run once inside performSuspending, and every prepared statement is closed
 * in finally.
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
 * Room implementation of RecordingDao, written by hand in the form Room 2.8 generates (no annotation
 * processor runs in this build). Each method runs the SQL of its annotation in RecordingDao.
 */
@Suppress("ASSIGNED_BUT_NEVER_ACCESSED_VARIABLE", "LocalVariableName", "MayBeConstant",
    "RedundantVisibilityModifier", "RedundantUnitReturnType", "REDUNDANT_PROJECTION",
    "RemoveRedundantBackticks", "SqlUnresolvedReference", "SqlResolve", "UNCHECKED_CAST",
    "RemoveExplicitTypeArguments", "ConvertSecondaryConstructorToPrimary",
    "KotlinRedundantDiagnosticSuppress")
public class RecordingDao_Impl(
  __db: RoomDatabase,
) : RecordingDao {
  /**
   * Each method borrows a connection from this database for the length of its block; nothing here
   * keeps a connection between calls.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused for every insertRecording call; it holds no per-call state.
   */
  private val __insertAdapterOfRecordingEntity: EntityInsertAdapter<RecordingEntity>

  /**
   * Built once in init and reused for every insertSchedule call.
   */
  private val __insertAdapterOfScheduledRecordingEntity: EntityInsertAdapter<ScheduledRecordingEntity>

  init {
    this.__db = __db
    this.__insertAdapterOfRecordingEntity = object : EntityInsertAdapter<RecordingEntity>() {
      // nullif(?, 0) stores NULL for an id of 0, letting SQLite choose the key if id is the
      // integer primary key. A nonzero id such as 12 replaces the existing row 12 as a whole,
      // including fields like bytesWritten and status, so inserting an outdated copy rolls those
      // fields back.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `recordings` (`id`,`profileId`,`channelStableKey`,`channelName`,`title`,`sink`,`target`,`startedAtMs`,`endedAtMs`,`bytesWritten`,`durationMs`,`status`,`failureReason`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)"

      // Positions 1 to 13 follow the column list in createQuery. endedAtMs and failureReason are
      // the only nullable fields and are bound as NULL when absent; every other field is bound
      // directly.
      protected override fun bind(statement: SQLiteStatement, entity: RecordingEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.profileId)
        statement.bindText(3, entity.channelStableKey)
        statement.bindText(4, entity.channelName)
        statement.bindText(5, entity.title)
        statement.bindText(6, entity.sink)
        statement.bindText(7, entity.target)
        statement.bindLong(8, entity.startedAtMs)
        val _tmpEndedAtMs: Long? = entity.endedAtMs
        if (_tmpEndedAtMs == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, _tmpEndedAtMs)
        }
        statement.bindLong(10, entity.bytesWritten)
        statement.bindLong(11, entity.durationMs)
        // status is written as raw text with no check. A value such as 'recording' in lower case
        // is stored as given and is then never matched by activeRecording or activeRecordingAny.
        statement.bindText(12, entity.status)
        val _tmpFailureReason: String? = entity.failureReason
        if (_tmpFailureReason == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpFailureReason)
        }
      }
    }
    this.__insertAdapterOfScheduledRecordingEntity = object : EntityInsertAdapter<ScheduledRecordingEntity>() {
      // Same nullif and OR REPLACE behaviour as for recordings: id 0 creates a schedule, and a
      // known id overwrites the whole schedule row, including status and missedReason.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `scheduled_recordings` (`id`,`profileId`,`channelStableKey`,`channelName`,`title`,`startMs`,`endMs`,`status`,`missedReason`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"

      // Nine parameters in column order; only missedReason may be NULL.
      protected override fun bind(statement: SQLiteStatement, entity: ScheduledRecordingEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.profileId)
        statement.bindText(3, entity.channelStableKey)
        statement.bindText(4, entity.channelName)
        statement.bindText(5, entity.title)
        statement.bindLong(6, entity.startMs)
        statement.bindLong(7, entity.endMs)
        statement.bindText(8, entity.status)
        val _tmpMissedReason: String? = entity.missedReason
        if (_tmpMissedReason == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpMissedReason)
        }
      }
    }
  }

  /**
   * Returns the newest recording first by startedAtMs. The Flow re-queries after any write to
   * recordings, including writes for other profiles, and emits a fresh list each time.
   */
  public override fun observeRecordings(profileId: Long): Flow<List<RecordingEntity>> {
    val _sql: String = "SELECT * FROM recordings WHERE profileId = ? ORDER BY startedAtMs DESC"
    return createFlow(__db, false, arrayOf("recordings")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // profileId fills the only placeholder, so rows of other profiles are filtered out in SQL
        // and never reach the loop.
        _stmt.bindLong(_argIndex, profileId)
        // Column indices are resolved once per query run, so the loop reads columns by name rather
        // than by their position in SELECT *. A column absent from the table throws before any row
        // is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
        val _columnIndexOfChannelStableKey: Int = getColumnIndexOrThrow(_stmt, "channelStableKey")
        val _columnIndexOfChannelName: Int = getColumnIndexOrThrow(_stmt, "channelName")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfSink: Int = getColumnIndexOrThrow(_stmt, "sink")
        val _columnIndexOfTarget: Int = getColumnIndexOrThrow(_stmt, "target")
        val _columnIndexOfStartedAtMs: Int = getColumnIndexOrThrow(_stmt, "startedAtMs")
        val _columnIndexOfEndedAtMs: Int = getColumnIndexOrThrow(_stmt, "endedAtMs")
        val _columnIndexOfBytesWritten: Int = getColumnIndexOrThrow(_stmt, "bytesWritten")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "durationMs")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfFailureReason: Int = getColumnIndexOrThrow(_stmt, "failureReason")
        val _result: MutableList<RecordingEntity> = mutableListOf()
        // Each step yields one row, and when nothing matches the result is an empty list, never
        // null.
        while (_stmt.step()) {
          val _item: RecordingEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpProfileId: Long
          _tmpProfileId = _stmt.getLong(_columnIndexOfProfileId)
          val _tmpChannelStableKey: String
          _tmpChannelStableKey = _stmt.getText(_columnIndexOfChannelStableKey)
          val _tmpChannelName: String
          _tmpChannelName = _stmt.getText(_columnIndexOfChannelName)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpSink: String
          _tmpSink = _stmt.getText(_columnIndexOfSink)
          val _tmpTarget: String
          _tmpTarget = _stmt.getText(_columnIndexOfTarget)
          val _tmpStartedAtMs: Long
          _tmpStartedAtMs = _stmt.getLong(_columnIndexOfStartedAtMs)
          val _tmpEndedAtMs: Long?
          if (_stmt.isNull(_columnIndexOfEndedAtMs)) {
            _tmpEndedAtMs = null
          } else {
            _tmpEndedAtMs = _stmt.getLong(_columnIndexOfEndedAtMs)
          }
          val _tmpBytesWritten: Long
          _tmpBytesWritten = _stmt.getLong(_columnIndexOfBytesWritten)
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpFailureReason: String?
          if (_stmt.isNull(_columnIndexOfFailureReason)) {
            _tmpFailureReason = null
          } else {
            _tmpFailureReason = _stmt.getText(_columnIndexOfFailureReason)
          }
          // The constructor arguments are positional and must follow the parameter order of
          // RecordingEntity, which here is the same order as the insert adapter's column list.
          _item = RecordingEntity(_tmpId,_tmpProfileId,_tmpChannelStableKey,_tmpChannelName,_tmpTitle,_tmpSink,_tmpTarget,_tmpStartedAtMs,_tmpEndedAtMs,_tmpBytesWritten,_tmpDurationMs,_tmpStatus,_tmpFailureReason)
          _result.add(_item)
        }
        _result
      } finally {
        // finally closes the statement even when getColumnIndexOrThrow or a read throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun recordingById(id: Long): RecordingEntity? {
    val _sql: String = "SELECT * FROM recordings WHERE id = ? LIMIT 1"
    // The arguments true, false make this a read-only call outside a transaction. It returns null
    // when no row has this id.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
        val _columnIndexOfChannelStableKey: Int = getColumnIndexOrThrow(_stmt, "channelStableKey")
        val _columnIndexOfChannelName: Int = getColumnIndexOrThrow(_stmt, "channelName")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfSink: Int = getColumnIndexOrThrow(_stmt, "sink")
        val _columnIndexOfTarget: Int = getColumnIndexOrThrow(_stmt, "target")
        val _columnIndexOfStartedAtMs: Int = getColumnIndexOrThrow(_stmt, "startedAtMs")
        val _columnIndexOfEndedAtMs: Int = getColumnIndexOrThrow(_stmt, "endedAtMs")
        val _columnIndexOfBytesWritten: Int = getColumnIndexOrThrow(_stmt, "bytesWritten")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "durationMs")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfFailureReason: Int = getColumnIndexOrThrow(_stmt, "failureReason")
        val _result: RecordingEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpProfileId: Long
          _tmpProfileId = _stmt.getLong(_columnIndexOfProfileId)
          val _tmpChannelStableKey: String
          _tmpChannelStableKey = _stmt.getText(_columnIndexOfChannelStableKey)
          val _tmpChannelName: String
          _tmpChannelName = _stmt.getText(_columnIndexOfChannelName)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpSink: String
          _tmpSink = _stmt.getText(_columnIndexOfSink)
          val _tmpTarget: String
          _tmpTarget = _stmt.getText(_columnIndexOfTarget)
          val _tmpStartedAtMs: Long
          _tmpStartedAtMs = _stmt.getLong(_columnIndexOfStartedAtMs)
          val _tmpEndedAtMs: Long?
          if (_stmt.isNull(_columnIndexOfEndedAtMs)) {
            _tmpEndedAtMs = null
          } else {
            _tmpEndedAtMs = _stmt.getLong(_columnIndexOfEndedAtMs)
          }
          val _tmpBytesWritten: Long
          _tmpBytesWritten = _stmt.getLong(_columnIndexOfBytesWritten)
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpFailureReason: String?
          if (_stmt.isNull(_columnIndexOfFailureReason)) {
            _tmpFailureReason = null
          } else {
            _tmpFailureReason = _stmt.getText(_columnIndexOfFailureReason)
          }
          _result = RecordingEntity(_tmpId,_tmpProfileId,_tmpChannelStableKey,_tmpChannelName,_tmpTitle,_tmpSink,_tmpTarget,_tmpStartedAtMs,_tmpEndedAtMs,_tmpBytesWritten,_tmpDurationMs,_tmpStatus,_tmpFailureReason)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun activeRecording(profileId: Long): RecordingEntity? {
    // LIMIT 1 without ORDER BY means that when several rows of the profile are in RECORDING,
    // SQLite decides which one comes back. The result is therefore not guaranteed to be the oldest
    // or the newest.
    val _sql: String = "SELECT * FROM recordings WHERE profileId = ? AND status = 'RECORDING' LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, profileId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
        val _columnIndexOfChannelStableKey: Int = getColumnIndexOrThrow(_stmt, "channelStableKey")
        val _columnIndexOfChannelName: Int = getColumnIndexOrThrow(_stmt, "channelName")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfSink: Int = getColumnIndexOrThrow(_stmt, "sink")
        val _columnIndexOfTarget: Int = getColumnIndexOrThrow(_stmt, "target")
        val _columnIndexOfStartedAtMs: Int = getColumnIndexOrThrow(_stmt, "startedAtMs")
        val _columnIndexOfEndedAtMs: Int = getColumnIndexOrThrow(_stmt, "endedAtMs")
        val _columnIndexOfBytesWritten: Int = getColumnIndexOrThrow(_stmt, "bytesWritten")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "durationMs")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfFailureReason: Int = getColumnIndexOrThrow(_stmt, "failureReason")
        val _result: RecordingEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpProfileId: Long
          _tmpProfileId = _stmt.getLong(_columnIndexOfProfileId)
          val _tmpChannelStableKey: String
          _tmpChannelStableKey = _stmt.getText(_columnIndexOfChannelStableKey)
          val _tmpChannelName: String
          _tmpChannelName = _stmt.getText(_columnIndexOfChannelName)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpSink: String
          _tmpSink = _stmt.getText(_columnIndexOfSink)
          val _tmpTarget: String
          _tmpTarget = _stmt.getText(_columnIndexOfTarget)
          val _tmpStartedAtMs: Long
          _tmpStartedAtMs = _stmt.getLong(_columnIndexOfStartedAtMs)
          val _tmpEndedAtMs: Long?
          if (_stmt.isNull(_columnIndexOfEndedAtMs)) {
            _tmpEndedAtMs = null
          } else {
            _tmpEndedAtMs = _stmt.getLong(_columnIndexOfEndedAtMs)
          }
          val _tmpBytesWritten: Long
          _tmpBytesWritten = _stmt.getLong(_columnIndexOfBytesWritten)
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpFailureReason: String?
          if (_stmt.isNull(_columnIndexOfFailureReason)) {
            _tmpFailureReason = null
          } else {
            _tmpFailureReason = _stmt.getText(_columnIndexOfFailureReason)
          }
          _result = RecordingEntity(_tmpId,_tmpProfileId,_tmpChannelStableKey,_tmpChannelName,_tmpTitle,_tmpSink,_tmpTarget,_tmpStartedAtMs,_tmpEndedAtMs,_tmpBytesWritten,_tmpDurationMs,_tmpStatus,_tmpFailureReason)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun activeRecordingAny(): RecordingEntity? {
    // Same as activeRecording, but across all profiles, with the same unspecified choice among
    // several matches. Returns null when no row has status RECORDING.
    val _sql: String = "SELECT * FROM recordings WHERE status = 'RECORDING' LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
        val _columnIndexOfChannelStableKey: Int = getColumnIndexOrThrow(_stmt, "channelStableKey")
        val _columnIndexOfChannelName: Int = getColumnIndexOrThrow(_stmt, "channelName")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfSink: Int = getColumnIndexOrThrow(_stmt, "sink")
        val _columnIndexOfTarget: Int = getColumnIndexOrThrow(_stmt, "target")
        val _columnIndexOfStartedAtMs: Int = getColumnIndexOrThrow(_stmt, "startedAtMs")
        val _columnIndexOfEndedAtMs: Int = getColumnIndexOrThrow(_stmt, "endedAtMs")
        val _columnIndexOfBytesWritten: Int = getColumnIndexOrThrow(_stmt, "bytesWritten")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "durationMs")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfFailureReason: Int = getColumnIndexOrThrow(_stmt, "failureReason")
        val _result: RecordingEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpProfileId: Long
          _tmpProfileId = _stmt.getLong(_columnIndexOfProfileId)
          val _tmpChannelStableKey: String
          _tmpChannelStableKey = _stmt.getText(_columnIndexOfChannelStableKey)
          val _tmpChannelName: String
          _tmpChannelName = _stmt.getText(_columnIndexOfChannelName)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpSink: String
          _tmpSink = _stmt.getText(_columnIndexOfSink)
          val _tmpTarget: String
          _tmpTarget = _stmt.getText(_columnIndexOfTarget)
          val _tmpStartedAtMs: Long
          _tmpStartedAtMs = _stmt.getLong(_columnIndexOfStartedAtMs)
          val _tmpEndedAtMs: Long?
          if (_stmt.isNull(_columnIndexOfEndedAtMs)) {
            _tmpEndedAtMs = null
          } else {
            _tmpEndedAtMs = _stmt.getLong(_columnIndexOfEndedAtMs)
          }
          val _tmpBytesWritten: Long
          _tmpBytesWritten = _stmt.getLong(_columnIndexOfBytesWritten)
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpFailureReason: String?
          if (_stmt.isNull(_columnIndexOfFailureReason)) {
            _tmpFailureReason = null
          } else {
            _tmpFailureReason = _stmt.getText(_columnIndexOfFailureReason)
          }
          _result = RecordingEntity(_tmpId,_tmpProfileId,_tmpChannelStableKey,_tmpChannelName,_tmpTitle,_tmpSink,_tmpTarget,_tmpStartedAtMs,_tmpEndedAtMs,_tmpBytesWritten,_tmpDurationMs,_tmpStatus,_tmpFailureReason)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observePendingSchedules(profileId: Long): Flow<List<ScheduledRecordingEntity>> {
    // Lists both PENDING and RUNNING rows, earliest start first, so a schedule stays in the list
    // while it runs and drops out once its status becomes anything else. The Flow watches only
    // scheduled_recordings, so writes to recordings do not make it emit again.
    val _sql: String = "SELECT * FROM scheduled_recordings WHERE profileId = ? AND status IN ('PENDING','RUNNING') ORDER BY startMs ASC"
    return createFlow(__db, false, arrayOf("scheduled_recordings")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, profileId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
        val _columnIndexOfChannelStableKey: Int = getColumnIndexOrThrow(_stmt, "channelStableKey")
        val _columnIndexOfChannelName: Int = getColumnIndexOrThrow(_stmt, "channelName")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfStartMs: Int = getColumnIndexOrThrow(_stmt, "startMs")
        val _columnIndexOfEndMs: Int = getColumnIndexOrThrow(_stmt, "endMs")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfMissedReason: Int = getColumnIndexOrThrow(_stmt, "missedReason")
        val _result: MutableList<ScheduledRecordingEntity> = mutableListOf()
        // status is read back as plain text, so callers that branch on it must compare against the
        // same literals used in the WHERE clauses.
        while (_stmt.step()) {
          val _item: ScheduledRecordingEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpProfileId: Long
          _tmpProfileId = _stmt.getLong(_columnIndexOfProfileId)
          val _tmpChannelStableKey: String
          _tmpChannelStableKey = _stmt.getText(_columnIndexOfChannelStableKey)
          val _tmpChannelName: String
          _tmpChannelName = _stmt.getText(_columnIndexOfChannelName)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpStartMs: Long
          _tmpStartMs = _stmt.getLong(_columnIndexOfStartMs)
          val _tmpEndMs: Long
          _tmpEndMs = _stmt.getLong(_columnIndexOfEndMs)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpMissedReason: String?
          if (_stmt.isNull(_columnIndexOfMissedReason)) {
            _tmpMissedReason = null
          } else {
            _tmpMissedReason = _stmt.getText(_columnIndexOfMissedReason)
          }
          _item = ScheduledRecordingEntity(_tmpId,_tmpProfileId,_tmpChannelStableKey,_tmpChannelName,_tmpTitle,_tmpStartMs,_tmpEndMs,_tmpStatus,_tmpMissedReason)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun pendingSchedulesAny(): List<ScheduledRecordingEntity> {
    // IN ('PENDING') with one value matches exactly like status = 'PENDING'. Unlike
    // observePendingSchedules, it leaves out RUNNING rows, and it returns rows from every profile.
    val _sql: String = "SELECT * FROM scheduled_recordings WHERE status IN ('PENDING') ORDER BY startMs ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
        val _columnIndexOfChannelStableKey: Int = getColumnIndexOrThrow(_stmt, "channelStableKey")
        val _columnIndexOfChannelName: Int = getColumnIndexOrThrow(_stmt, "channelName")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfStartMs: Int = getColumnIndexOrThrow(_stmt, "startMs")
        val _columnIndexOfEndMs: Int = getColumnIndexOrThrow(_stmt, "endMs")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfMissedReason: Int = getColumnIndexOrThrow(_stmt, "missedReason")
        val _result: MutableList<ScheduledRecordingEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ScheduledRecordingEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpProfileId: Long
          _tmpProfileId = _stmt.getLong(_columnIndexOfProfileId)
          val _tmpChannelStableKey: String
          _tmpChannelStableKey = _stmt.getText(_columnIndexOfChannelStableKey)
          val _tmpChannelName: String
          _tmpChannelName = _stmt.getText(_columnIndexOfChannelName)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpStartMs: Long
          _tmpStartMs = _stmt.getLong(_columnIndexOfStartMs)
          val _tmpEndMs: Long
          _tmpEndMs = _stmt.getLong(_columnIndexOfEndMs)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpMissedReason: String?
          if (_stmt.isNull(_columnIndexOfMissedReason)) {
            _tmpMissedReason = null
          } else {
            _tmpMissedReason = _stmt.getText(_columnIndexOfMissedReason)
          }
          _item = ScheduledRecordingEntity(_tmpId,_tmpProfileId,_tmpChannelStableKey,_tmpChannelName,_tmpTitle,_tmpStartMs,_tmpEndMs,_tmpStatus,_tmpMissedReason)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun armedSchedulesForProfile(profileId: Long): List<ScheduledRecordingEntity> {
    // The per-profile counterpart of pendingSchedulesAny: PENDING rows only, earliest startMs
    // first.
    val _sql: String = "SELECT * FROM scheduled_recordings WHERE profileId = ? AND status = 'PENDING' ORDER BY startMs ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, profileId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
        val _columnIndexOfChannelStableKey: Int = getColumnIndexOrThrow(_stmt, "channelStableKey")
        val _columnIndexOfChannelName: Int = getColumnIndexOrThrow(_stmt, "channelName")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfStartMs: Int = getColumnIndexOrThrow(_stmt, "startMs")
        val _columnIndexOfEndMs: Int = getColumnIndexOrThrow(_stmt, "endMs")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfMissedReason: Int = getColumnIndexOrThrow(_stmt, "missedReason")
        val _result: MutableList<ScheduledRecordingEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ScheduledRecordingEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpProfileId: Long
          _tmpProfileId = _stmt.getLong(_columnIndexOfProfileId)
          val _tmpChannelStableKey: String
          _tmpChannelStableKey = _stmt.getText(_columnIndexOfChannelStableKey)
          val _tmpChannelName: String
          _tmpChannelName = _stmt.getText(_columnIndexOfChannelName)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpStartMs: Long
          _tmpStartMs = _stmt.getLong(_columnIndexOfStartMs)
          val _tmpEndMs: Long
          _tmpEndMs = _stmt.getLong(_columnIndexOfEndMs)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpMissedReason: String?
          if (_stmt.isNull(_columnIndexOfMissedReason)) {
            _tmpMissedReason = null
          } else {
            _tmpMissedReason = _stmt.getText(_columnIndexOfMissedReason)
          }
          _item = ScheduledRecordingEntity(_tmpId,_tmpProfileId,_tmpChannelStableKey,_tmpChannelName,_tmpTitle,_tmpStartMs,_tmpEndMs,_tmpStatus,_tmpMissedReason)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun runningSchedules(): List<ScheduledRecordingEntity> {
    // Returns RUNNING rows of all profiles, earliest start first; PENDING rows are not included.
    val _sql: String = "SELECT * FROM scheduled_recordings WHERE status = 'RUNNING' ORDER BY startMs ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
        val _columnIndexOfChannelStableKey: Int = getColumnIndexOrThrow(_stmt, "channelStableKey")
        val _columnIndexOfChannelName: Int = getColumnIndexOrThrow(_stmt, "channelName")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfStartMs: Int = getColumnIndexOrThrow(_stmt, "startMs")
        val _columnIndexOfEndMs: Int = getColumnIndexOrThrow(_stmt, "endMs")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfMissedReason: Int = getColumnIndexOrThrow(_stmt, "missedReason")
        val _result: MutableList<ScheduledRecordingEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ScheduledRecordingEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpProfileId: Long
          _tmpProfileId = _stmt.getLong(_columnIndexOfProfileId)
          val _tmpChannelStableKey: String
          _tmpChannelStableKey = _stmt.getText(_columnIndexOfChannelStableKey)
          val _tmpChannelName: String
          _tmpChannelName = _stmt.getText(_columnIndexOfChannelName)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpStartMs: Long
          _tmpStartMs = _stmt.getLong(_columnIndexOfStartMs)
          val _tmpEndMs: Long
          _tmpEndMs = _stmt.getLong(_columnIndexOfEndMs)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpMissedReason: String?
          if (_stmt.isNull(_columnIndexOfMissedReason)) {
            _tmpMissedReason = null
          } else {
            _tmpMissedReason = _stmt.getText(_columnIndexOfMissedReason)
          }
          _item = ScheduledRecordingEntity(_tmpId,_tmpProfileId,_tmpChannelStableKey,_tmpChannelName,_tmpTitle,_tmpStartMs,_tmpEndMs,_tmpStatus,_tmpMissedReason)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun futureSchedules(nowMs: Long): List<ScheduledRecordingEntity> {
    // endMs > nowMs is strict. With nowMs = 1000, a schedule ending at 1000 is left out and one
    // ending at 1001 is kept. A PENDING schedule that has not started yet also qualifies. There is
    // no ORDER BY, so the rows arrive in whatever order SQLite scans them.
    val _sql: String = "SELECT * FROM scheduled_recordings WHERE endMs > ? AND status IN ('PENDING','RUNNING')"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, nowMs)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
        val _columnIndexOfChannelStableKey: Int = getColumnIndexOrThrow(_stmt, "channelStableKey")
        val _columnIndexOfChannelName: Int = getColumnIndexOrThrow(_stmt, "channelName")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfStartMs: Int = getColumnIndexOrThrow(_stmt, "startMs")
        val _columnIndexOfEndMs: Int = getColumnIndexOrThrow(_stmt, "endMs")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfMissedReason: Int = getColumnIndexOrThrow(_stmt, "missedReason")
        val _result: MutableList<ScheduledRecordingEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ScheduledRecordingEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpProfileId: Long
          _tmpProfileId = _stmt.getLong(_columnIndexOfProfileId)
          val _tmpChannelStableKey: String
          _tmpChannelStableKey = _stmt.getText(_columnIndexOfChannelStableKey)
          val _tmpChannelName: String
          _tmpChannelName = _stmt.getText(_columnIndexOfChannelName)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpStartMs: Long
          _tmpStartMs = _stmt.getLong(_columnIndexOfStartMs)
          val _tmpEndMs: Long
          _tmpEndMs = _stmt.getLong(_columnIndexOfEndMs)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpMissedReason: String?
          if (_stmt.isNull(_columnIndexOfMissedReason)) {
            _tmpMissedReason = null
          } else {
            _tmpMissedReason = _stmt.getText(_columnIndexOfMissedReason)
          }
          _item = ScheduledRecordingEntity(_tmpId,_tmpProfileId,_tmpChannelStableKey,_tmpChannelName,_tmpTitle,_tmpStartMs,_tmpEndMs,_tmpStatus,_tmpMissedReason)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun dueSchedules(nowMs: Long): List<ScheduledRecordingEntity> {
    // startMs <= nowMs includes the boundary, so a PENDING row starting at 1000 is due when nowMs
    // is 1000. endMs is not checked: a PENDING schedule with startMs 1000 and endMs 2000 is still
    // returned at nowMs 5000, and the caller has to deal with it.
    val _sql: String = "SELECT * FROM scheduled_recordings WHERE status IN ('PENDING') AND startMs <= ? ORDER BY startMs ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // nowMs is compared directly against stored startMs values, so it must use the same time
        // base that insertSchedule callers used for startMs.
        _stmt.bindLong(_argIndex, nowMs)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
        val _columnIndexOfChannelStableKey: Int = getColumnIndexOrThrow(_stmt, "channelStableKey")
        val _columnIndexOfChannelName: Int = getColumnIndexOrThrow(_stmt, "channelName")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfStartMs: Int = getColumnIndexOrThrow(_stmt, "startMs")
        val _columnIndexOfEndMs: Int = getColumnIndexOrThrow(_stmt, "endMs")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfMissedReason: Int = getColumnIndexOrThrow(_stmt, "missedReason")
        val _result: MutableList<ScheduledRecordingEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ScheduledRecordingEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpProfileId: Long
          _tmpProfileId = _stmt.getLong(_columnIndexOfProfileId)
          val _tmpChannelStableKey: String
          _tmpChannelStableKey = _stmt.getText(_columnIndexOfChannelStableKey)
          val _tmpChannelName: String
          _tmpChannelName = _stmt.getText(_columnIndexOfChannelName)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpStartMs: Long
          _tmpStartMs = _stmt.getLong(_columnIndexOfStartMs)
          val _tmpEndMs: Long
          _tmpEndMs = _stmt.getLong(_columnIndexOfEndMs)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpMissedReason: String?
          if (_stmt.isNull(_columnIndexOfMissedReason)) {
            _tmpMissedReason = null
          } else {
            _tmpMissedReason = _stmt.getText(_columnIndexOfMissedReason)
          }
          _item = ScheduledRecordingEntity(_tmpId,_tmpProfileId,_tmpChannelStableKey,_tmpChannelName,_tmpTitle,_tmpStartMs,_tmpEndMs,_tmpStatus,_tmpMissedReason)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun scheduleById(id: Long): ScheduledRecordingEntity? {
    // Finds a schedule in any status and returns null for an unknown id.
    val _sql: String = "SELECT * FROM scheduled_recordings WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
        val _columnIndexOfChannelStableKey: Int = getColumnIndexOrThrow(_stmt, "channelStableKey")
        val _columnIndexOfChannelName: Int = getColumnIndexOrThrow(_stmt, "channelName")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfStartMs: Int = getColumnIndexOrThrow(_stmt, "startMs")
        val _columnIndexOfEndMs: Int = getColumnIndexOrThrow(_stmt, "endMs")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfMissedReason: Int = getColumnIndexOrThrow(_stmt, "missedReason")
        val _result: ScheduledRecordingEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpProfileId: Long
          _tmpProfileId = _stmt.getLong(_columnIndexOfProfileId)
          val _tmpChannelStableKey: String
          _tmpChannelStableKey = _stmt.getText(_columnIndexOfChannelStableKey)
          val _tmpChannelName: String
          _tmpChannelName = _stmt.getText(_columnIndexOfChannelName)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpStartMs: Long
          _tmpStartMs = _stmt.getLong(_columnIndexOfStartMs)
          val _tmpEndMs: Long
          _tmpEndMs = _stmt.getLong(_columnIndexOfEndMs)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpMissedReason: String?
          if (_stmt.isNull(_columnIndexOfMissedReason)) {
            _tmpMissedReason = null
          } else {
            _tmpMissedReason = _stmt.getText(_columnIndexOfMissedReason)
          }
          _result = ScheduledRecordingEntity(_tmpId,_tmpProfileId,_tmpChannelStableKey,_tmpChannelName,_tmpTitle,_tmpStartMs,_tmpEndMs,_tmpStatus,_tmpMissedReason)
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
   * Runs in a write transaction and returns the row id of the inserted row, for example the newly
   * chosen key when item.id is 0.
   */
  public override suspend fun insertRecording(item: RecordingEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfRecordingEntity.insertAndReturnId(_connection, item)
    _result
  }

  /**
   * Same as insertRecording, but for scheduled_recordings; a nonzero id replaces that schedule.
   */
  public override suspend fun insertSchedule(item: ScheduledRecordingEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfScheduledRecordingEntity.insertAndReturnId(_connection, item)
    _result
  }

  public override suspend fun setStatus(
    id: Long,
    status: String,
    missedReason: String?,
  ): Unit {
    // Writes status and missedReason together, so passing null clears any reason stored before. An
    // unknown id changes nothing and raises no error.
    val _sql: String = "UPDATE scheduled_recordings SET status = ?, missedReason = ? WHERE id = ?"
    // The arguments false, true run this write inside a transaction, so the UPDATE commits or
    // rolls back as one unit.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // status is free text. A schedule only shows up again in the read queries if this value is
        // one of their literals, 'PENDING' or 'RUNNING'.
        _stmt.bindText(_argIndex, status)
        _argIndex = 2
        if (missedReason == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, missedReason)
        }
        _argIndex = 3
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun updateRecording(
    id: Long,
    status: String,
    target: String,
    bytesWritten: Long,
    durationMs: Long,
    endedAtMs: Long?,
    failureReason: String?,
  ): Unit {
    // Overwrites all six SET columns at once. A caller that changes only status must pass the
    // current target, byte count and duration again, or those values are replaced. A null
    // endedAtMs or failureReason writes NULL. profileId, the channel fields, title, sink and
    // startedAtMs are never changed here.
    val _sql: String = "UPDATE recordings SET status = ?, target = ?, bytesWritten = ?, durationMs = ?, endedAtMs = ?, failureReason = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, status)
        _argIndex = 2
        _stmt.bindText(_argIndex, target)
        _argIndex = 3
        _stmt.bindLong(_argIndex, bytesWritten)
        _argIndex = 4
        _stmt.bindLong(_argIndex, durationMs)
        _argIndex = 5
        if (endedAtMs == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, endedAtMs)
        }
        _argIndex = 6
        if (failureReason == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, failureReason)
        }
        // Parameter 7 is the id in the WHERE clause; positions 1 to 6 follow the order of the SET
        // list.
        _argIndex = 7
        _stmt.bindLong(_argIndex, id)
        // If the id matches no row, the UPDATE affects nothing and raises no error, so a missing
        // recording goes unnoticed here.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteRecording(id: Long): Unit {
    // Deletes one recording row by id, whatever its status.
    val _sql: String = "DELETE FROM recordings WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        // step executes the DELETE; deleting an id that does not exist is not an error.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deletePendingSchedule(id: Long): Unit {
    // The status condition makes this a no-op for a schedule that is RUNNING or in any status
    // other than PENDING, and the caller gets no sign that nothing was deleted.
    val _sql: String = "DELETE FROM scheduled_recordings WHERE id = ? AND status = 'PENDING'"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteSchedulesForProfile(profileId: Long): Unit {
    // Keeps the profile's RUNNING rows and removes its rows in every other status, PENDING
    // included.
    val _sql: String = "DELETE FROM scheduled_recordings WHERE profileId = ? AND status != 'RUNNING'"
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

  public override suspend fun deleteRecordingsForProfile(profileId: Long): Unit {
    // Removes every recording of the profile regardless of status, including one still marked
    // RECORDING.
    val _sql: String = "DELETE FROM recordings WHERE profileId = ?"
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
     * The list is empty because every column maps to String, Long or a nullable of those, and none
     * of them needs a type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
