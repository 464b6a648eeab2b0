package com.welrolin.tv.recording

import com.welrolin.tv.data.db.RecordingDao
import com.welrolin.tv.data.db.RecordingEntity
import com.welrolin.tv.data.db.ScheduledRecordingEntity
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Repairs the DVR tables from one idempotent place: stuck recordings are marked interrupted,
 * orphaned RUNNING schedules are retired, future and due schedules are re-armed, and schedules
 * whose window has already passed are marked missed.
 */
@Singleton
class RecordingReconciler @Inject constructor(
    private val recordingDao: RecordingDao,
    private val recordScheduler: RecordScheduler,
) {
    /**
     * Serialises whole passes rather than only the DAO writes: two callers interleaving
     * "read running rows → decide → write status" would otherwise race on the same rows.
     * Holding one lock across the entire pass, reads included, closes that window.
     */
    private val passMutex = Mutex()

    /**
     * @param nowMs the wall-clock instant of this pass.
     * @param sweepAll treats *every* row in flight as stale — correct only immediately after
     *   a boot; a live pass keeps the [RECENT_CAPTURE_GRACE_MS] backstop so captures started
     *   in the current session are left alone.
     */
    suspend fun reconcile(nowMs: Long, sweepAll: Boolean) = passMutex.withLock {
        // Runs before the retire step so that stale active rows are already marked INTERRUPTED
        // when that step checks whether any capture is still active.
        sweepStuckRecordings(nowMs, sweepAll)
        retireOrphanedRunningSchedules(nowMs, sweepAll)
        (recordingDao.futureSchedules(nowMs) + recordingDao.dueSchedules(nowMs)).forEach { entity ->
            when (bootActionFor(nowMs, entity.startMs, entity.endMs)) {
                // A window that is already open is handed to arm just like a future one.
                BootAction.REARM, BootAction.START_SOON -> recordScheduler.arm(entity)
                // Reached only when the end is at or before nowMs.
                BootAction.MISSED -> recordingDao.setStatus(entity.id, "MISSED", MISSED_WHILE_OFF)
            }
        }
    }

    /**
     * Defensive backstop: a process death while a capture thread is writing otherwise leaves
     * its row permanently active. Such rows are marked INTERRUPTED; the partial file is kept
     * on purpose — interrupted footage is often still watchable.
     */
    private suspend fun sweepStuckRecordings(nowMs: Long, sweepAll: Boolean) {
        // Each iteration fetches and marks one row, so one pass marks at most STUCK_SWEEP_LIMIT
        // rows.
        repeat(STUCK_SWEEP_LIMIT) {
            // This returns from the whole sweep, not just this iteration, once no active row is
            // left.
            val stuck: RecordingEntity = recordingDao.activeRecordingAny() ?: return
            // The grace window guards live captures on a live sweep; the boot sweep
            // ([sweepAll]) owes no grace, since no capture survives a reboot.
            if (!sweepAll && nowMs - stuck.startedAtMs < RECENT_CAPTURE_GRACE_MS) return
            // Target, byte count and duration are carried over so the partial file stays usable;
            // the end time stays unknown.
            recordingDao.updateRecording(
                id = stuck.id,
                status = "INTERRUPTED",
                target = stuck.target,
                bytesWritten = stuck.bytesWritten,
                durationMs = stuck.durationMs,
                endedAtMs = null,
                failureReason = INTERRUPTED_BY_RESTART,
            )
        }
    }

    /**
     * A `RUNNING` schedule row ([ScheduledRecordingEntity]) whose capture died with the process
     * would sit RUNNING forever. Once no recording is active it is orphaned and is retired as
     * DONE — the capture did run. On a live pass, a `RUNNING` schedule that started less than
     * [RECENT_CAPTURE_GRACE_MS] ago is left alone; a boot pass retires every one.
     */
    private suspend fun retireOrphanedRunningSchedules(nowMs: Long, sweepAll: Boolean) {
        val running = recordingDao.runningSchedules()
        if (running.isEmpty()) return
        // Read once for all rows. On a boot pass it is false without a query, and sweepAll alone
        // decides.
        val nothingActive = !sweepAll && recordingDao.activeRecordingAny() == null
        running.forEach { row ->
            // On a live pass a row is only retired when no capture is active and the row
            // is older than the grace window.
            val oldEnough = nowMs - row.startMs >= RECENT_CAPTURE_GRACE_MS
            if (sweepAll || (nothingActive && oldEnough)) {
                recordingDao.setStatus(row.id, "DONE", null)
            }
        }
    }

    companion object {
        /**
         * Upper bound on rows swept per pass, guarding against a condition that keeps
         * returning the same row; any rows left over are handled by the next [reconcile] run.
         */
        private const val STUCK_SWEEP_LIMIT = 100

        /**
         * How recent an active capture or RUNNING schedule must be for a live pass to leave
         * it alone (five minutes).
         */
        const val RECENT_CAPTURE_GRACE_MS = 5 * 60_000L
        /**
         * User-facing status messages, shown in the Recordings screen.
         */
        const val INTERRUPTED_BY_RESTART = "Recording stopped when the device restarted — the partial file is kept"
        const val MISSED_WHILE_OFF = "Missed — the device was off"
    }
}
