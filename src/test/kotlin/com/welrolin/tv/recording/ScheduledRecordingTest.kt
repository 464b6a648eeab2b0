/*
 * Checks scheduled recordings against RecordingRepository, RecordScheduler and RecordingReconciler
 * over RecordingFixture. Each schedule sets a start alarm and a stop alarm in the shadow
 * AlarmManager. Tests fire those alarms, cancel schedules, trigger refusals and run the reconcile
 * pass a restart would run, then read schedule and recording rows back through the DAO. Exact
 * alarms are allowed at construction, so each test starts with that permission granted.
 */
package com.welrolin.tv.recording

import android.app.Application
import com.welrolin.tv.data.db.ProgrammeEntity
import com.welrolin.tv.data.db.RecordingEntity
import com.welrolin.tv.data.db.ScheduledRecordingEntity
import com.welrolin.tv.data.recording.ALARMS_PERMISSION_MESSAGE
import com.welrolin.tv.data.recording.ALREADY_FINISHED_MESSAGE
import com.welrolin.tv.data.recording.ALREADY_SCHEDULED_MESSAGE
import com.welrolin.tv.data.recording.RecordResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlarmManager

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ScheduledRecordingTest {
    /**
     * A new fixture per test instance; the permission is set before any test schedules anything.
     */
    private val f = RecordingFixture().also { ShadowAlarmManager.setCanScheduleExactAlarms(true) }
    private val profileAndChannel = f.channel("1001")
    private val profile = profileAndChannel.first
    private val channel = profileAndChannel.second
    /**
     * Taken once per test, so alarm times are compared against it with a tolerance of 1,000 ms.
     */
    private val now = System.currentTimeMillis()

    @After
    fun tearDown() = f.close()

    /**
     * The programme only needs its times; the channel and title are fixed.
     */
    private fun programme(startMs: Long, endMs: Long) = ProgrammeEntity(profile.id, "epg", startMs, endMs, "News", null)

    private fun schedule(startMs: Long, endMs: Long) = f.io { f.repo.schedule(profile, channel, programme(startMs, endMs)) }

    private fun scheduleRow(id: Long) = f.io { f.dao.scheduleById(id)!! }

    @Test
    fun alarmsOfAScheduleRecordIt() {
        // The id from Started is also the key for scheduleById below, so it names the schedule
        // row.
        val id = (schedule(now + 120_000, now + 180_000) as RecordResult.Started).recordingId
        assertEquals("PENDING", scheduleRow(id).status)
        val (start, stop) = f.alarms.scheduledAlarms.sortedBy { it.triggerAtTime }
        // The start alarm is 30 seconds before the programme: now + 120,000 gives now + 90,000.
        assertEquals(now + 90_000.0, start.triggerAtTime.toDouble(), 1_000.0)
        // The stop alarm is 60 seconds after the end: now + 180,000 gives now + 240,000.
        assertEquals(now + 240_000.0, stop.triggerAtTime.toDouble(), 1_000.0)

        f.alarms.fireAlarm(start)
        val recording = f.await("the capture to write") { f.repo.activeProgress.value?.takeIf { it.bytesWritten > 0 } }
        // The schedule shows RUNNING while its capture writes.
        assertEquals("RUNNING", scheduleRow(id).status)
        f.alarms.fireAlarm(stop)
        f.await("the schedule to finish") { f.dao.scheduleById(id)?.takeIf { it.status == "DONE" } }
        // Once the schedule is DONE, the recording made from it reads COMPLETED.
        assertEquals("COMPLETED", f.io { f.dao.recordingById(recording.recordingId)!! }.status)
        assertTrue(f.alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun refusalsLeaveNoSchedule() {
        // A programme that has already ended is refused.
        assertEquals(RecordResult.Rejected(ALREADY_FINISHED_MESSAGE), schedule(now - 120_000, now - 60_000))
        schedule(now + 120_000, now + 180_000)
        // The same programme a second time is refused as already scheduled.
        assertEquals(RecordResult.Rejected(ALREADY_SCHEDULED_MESSAGE), schedule(now + 120_000, now + 180_000))
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        // With exact alarms denied, a new time slot is refused as well.
        assertEquals(RecordResult.Rejected(ALARMS_PERMISSION_MESSAGE), schedule(now + 300_000, now + 360_000))
        // Only the one accepted schedule is left pending after all the refusals.
        assertEquals(1, f.io { f.dao.pendingSchedulesAny() }.size)
    }

    @Test
    fun cancelAndProfileDeletionClearAlarms() {
        val first = (schedule(now + 120_000, now + 180_000) as RecordResult.Started).recordingId
        schedule(now + 300_000, now + 360_000)
        // Two schedules with two alarms each give 4 alarms.
        assertEquals(4, f.alarms.scheduledAlarms.size)
        f.io { f.repo.cancelSchedule(first) }
        assertEquals("CANCELLED", scheduleRow(first).status)
        // Cancelling removes only the first schedule's pair of alarms.
        assertEquals(2, f.alarms.scheduledAlarms.size)
        // Deleting the profile clears the alarms of its remaining schedule.
        f.io { f.repo.cancelAlarmsForProfileDeletion(profile.id) }
        assertTrue(f.alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun reconcileAfterRebootRepairsRowsAndRearms() {
        // A row still marked RECORDING, as if the app had stopped mid-capture.
        val stuck = f.io {
            f.dao.insertRecording(RecordingEntity(profileId = profile.id, channelStableKey = channel.stableKey, channelName = "c", title = "t", sink = "APP", target = "/x.ts", startedAtMs = now - 60_000, bytesWritten = 5, status = "RECORDING"))
        }
        fun pending(startMs: Long, endMs: Long) = f.io {
            f.dao.insertSchedule(ScheduledRecordingEntity(profileId = profile.id, channelStableKey = channel.stableKey, channelName = "c", title = "t", startMs = startMs, endMs = endMs, status = "PENDING"))
        }
        val future = pending(now + 600_000, now + 900_000)
        val passed = pending(now - 900_000, now - 600_000)

        // The reconcile pass runs at the current time over the stuck recording and the two pending
        // schedules.
        f.io { f.reconciler.reconcile(System.currentTimeMillis(), true) }
        val swept = f.io { f.dao.recordingById(stuck)!! }
        assertEquals("INTERRUPTED", swept.status)
        assertEquals(RecordingReconciler.INTERRUPTED_BY_RESTART, swept.failureReason)
        // The sweep keeps the byte count already written.
        assertEquals(5L, swept.bytesWritten)
        assertEquals("PENDING", scheduleRow(future).status)
        // Only the future schedule gets its start and stop alarms set again.
        assertEquals(2, f.alarms.scheduledAlarms.size)
        assertEquals(RecordingReconciler.MISSED_WHILE_OFF, scheduleRow(passed).missedReason)
        // The schedule whose window has passed is marked MISSED with the reason MISSED_WHILE_OFF.
        assertEquals("MISSED", scheduleRow(passed).status)
    }
}
