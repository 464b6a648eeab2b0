package com.welrolin.tv.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface RecordingDao {
    /**
     * Newest recording first.
     */
    @Query("SELECT * FROM recordings WHERE profileId = :profileId ORDER BY startedAtMs DESC")
    fun observeRecordings(profileId: Long): Flow<List<RecordingEntity>>

    @Query("SELECT * FROM recordings WHERE id = :id LIMIT 1")
    suspend fun recordingById(id: Long): RecordingEntity?

    @Query("SELECT * FROM recordings WHERE profileId = :profileId AND status = 'RECORDING' LIMIT 1")
    suspend fun activeRecording(profileId: Long): RecordingEntity?

    @Query("SELECT * FROM recordings WHERE status = 'RECORDING' LIMIT 1")
    suspend fun activeRecordingAny(): RecordingEntity?

    @Query("SELECT * FROM scheduled_recordings WHERE profileId = :profileId AND status IN ('PENDING','RUNNING') ORDER BY startMs ASC")
    fun observePendingSchedules(profileId: Long): Flow<List<ScheduledRecordingEntity>>

    /**
     * Covers all profiles, earliest start first.
     */
    @Query("SELECT * FROM scheduled_recordings WHERE status IN ('PENDING') ORDER BY startMs ASC")
    suspend fun pendingSchedulesAny(): List<ScheduledRecordingEntity>

    @Query("SELECT * FROM scheduled_recordings WHERE profileId = :profileId AND status = 'PENDING' ORDER BY startMs ASC")
    suspend fun armedSchedulesForProfile(profileId: Long): List<ScheduledRecordingEntity>

    @Query("SELECT * FROM scheduled_recordings WHERE status = 'RUNNING' ORDER BY startMs ASC")
    suspend fun runningSchedules(): List<ScheduledRecordingEntity>

    /**
     * endMs must be strictly after nowMs, and RUNNING schedules are included. There is no ORDER
     * BY, so the order is unspecified.
     */
    @Query("SELECT * FROM scheduled_recordings WHERE endMs > :nowMs AND status IN ('PENDING','RUNNING')")
    suspend fun futureSchedules(nowMs: Long): List<ScheduledRecordingEntity>

    /**
     * startMs equal to nowMs counts as due. RUNNING rows are excluded, so a schedule that has
     * already started is not returned again.
     */
    @Query("SELECT * FROM scheduled_recordings WHERE status IN ('PENDING') AND startMs <= :nowMs ORDER BY startMs ASC")
    suspend fun dueSchedules(nowMs: Long): List<ScheduledRecordingEntity>

    @Query("SELECT * FROM scheduled_recordings WHERE id = :id LIMIT 1")
    suspend fun scheduleById(id: Long): ScheduledRecordingEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRecording(item: RecordingEntity): Long

    /**
     * A schedule whose id already exists replaces that row. Returns the row id of the inserted
     * row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSchedule(item: ScheduledRecordingEntity): Long

    /**
     * missedReason defaults to null, so any status change that omits it clears an earlier reason.
     */
    @Query("UPDATE scheduled_recordings SET status = :status, missedReason = :missedReason WHERE id = :id")
    suspend fun setStatus(id: Long, status: String, missedReason: String? = null)

    @Query("""
        UPDATE recordings
        SET status = :status, target = :target, bytesWritten = :bytesWritten,
            durationMs = :durationMs, endedAtMs = :endedAtMs, failureReason = :failureReason
        WHERE id = :id
    """)
    /**
     * endedAtMs and failureReason default to null and are always written, so omitting them clears
     * earlier values.
     */
    suspend fun updateRecording(
        id: Long,
        status: String,
        target: String,
        bytesWritten: Long,
        durationMs: Long,
        endedAtMs: Long? = null,
        failureReason: String? = null,
    )

    @Query("DELETE FROM recordings WHERE id = :id")
    suspend fun deleteRecording(id: Long)

    /**
     * Only PENDING rows go; a RUNNING schedule with this id stays, and nothing reports
     * that.
     */
    @Query("DELETE FROM scheduled_recordings WHERE id = :id AND status = 'PENDING'")
    suspend fun deletePendingSchedule(id: Long)

    /** Schedules that are still RUNNING are kept. */
    @Query("DELETE FROM scheduled_recordings WHERE profileId = :profileId AND status != 'RUNNING'")
    suspend fun deleteSchedulesForProfile(profileId: Long)

    /**
     * Deletes recordings in every status, RECORDING included, unlike deleteSchedulesForProfile.
     */
    @Query("DELETE FROM recordings WHERE profileId = :profileId")
    suspend fun deleteRecordingsForProfile(profileId: Long)
}
