/*
 * Drives recording end to end through the running app. One test starts a recording from Live TV's
 * Record Now sheet, stops it from the notification's Stop action, checks the file and then plays
 * it from Home. The other schedules a programme from the guide, finds it in Settings and fires its
 * two alarms. Service intents are delivered by hand through runServices, which waitFor calls on
 * every poll, so any intent started while a test waits reaches the same RecordingService instance.
 */
package com.welrolin.tv.recording

import android.app.AlarmManager
import android.app.NotificationManager
import android.os.Looper
import android.view.KeyEvent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.welrolin.tv.RunningAppTest
import com.welrolin.tv.data.db.RecordingEntity
import com.welrolin.tv.data.recording.RecordingRepository
import com.welrolin.tv.player.registerDecoders
import com.welrolin.tv.ui.Screen
import com.welrolin.tv.ui.screens.home.pressKey
import java.io.File
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlarmManager

/** Recording through the running app: Live TV's Record Now sheet and its guide, the service, Home and Settings. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RecordingInAppTest : RunningAppTest() {
    /**
     * Read on each use, because the activity comes from the rule.
     */
    private val app get() = rule.activity.application
    private var service: RecordingService? = null
    private var startId = 0

    /**
     * Destroys the service a test started so its capture does not outlive the test.
     */
    @After fun stopService() { service?.onDestroy() }

    /** Hands each service intent the app started to RecordingService (created and injected as the system would). */
    private fun runServices() {
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return
            // Unlike RecordingFixture, the service goes through create() and the test sets none of
            // its fields.
            val target = service ?: Robolectric.buildService(RecordingService::class.java, intent).create().get().also { service = it }
            target.onStartCommand(intent, 0, ++startId)
        }
    }

    /** Waits, running the services, until [probe] answers non-null. */
    private fun <T> waitFor(ms: Long = 60_000, probe: () -> T?): T {
        var found: T? = null
        // runServices is called inside the condition so intents started during the wait are
        // delivered; the last probe result is kept in found.
        rule.waitUntil(ms) { runServices(); found = probe(); found != null }
        // found is non-null here, because waitUntil only returns once the condition was true.
        return found!!
    }

    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /**
     * Needs the service to exist already, since the DAO is taken from it.
     */
    private fun recording(id: Long): RecordingEntity = io { service!!.recordingDao.recordingById(id)!! }

    private fun textsWith(part: String) = rule.onAllNodes(hasText(part, substring = true)).fetchSemanticsNodes()

    private fun openLiveTv() {
        registerDecoders()
        addStandInProfile()
        openFromRail(Screen.LiveTv)
        // The substring "Now  " with two spaces is taken as the sign that Live TV has loaded.
        waitForText("Now  ", substring = true)
    }

    @Test
    fun recordNowFromTheSheetRecordsUntilTheNotificationStopsItAndTheFilePlaysFromHome() {
        openLiveTv()
        // A long press of the centre key opens the Record Now sheet, which offers durations such
        // as "30 minutes".
        rule.pressKey(KeyEvent.KEYCODE_DPAD_CENTER, longPress = true)
        waitForText("30 minutes")
        rule.onNodeWithText("30 minutes").performClick()
        // Waits until the running capture reports more than 200,000 bytes, read from the service's
        // coordinator cast to RecordingRepository.
        val progress = waitFor { service?.let { (it.coordinator as RecordingRepository).activeProgress.value }?.takeIf { it.bytesWritten > 200_000 } }
        val id = progress.recordingId
        // single() also asserts that exactly one notification is posted during the recording.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        waitForText("● REC", 5_000, substring = true)
        saveScreen("21-recording")

        // Sending the Stop action's PendingIntent starts a service intent, which the next waitFor
        // delivers.
        notification.actions.single { it.title == "Stop" }.actionIntent.send()
        // Done only when the row has left RECORDING and the service has dropped its capture job.
        val row = waitFor { recording(id).takeIf { it.status != "RECORDING" && service!!.captureJob == null } }
        assertEquals("COMPLETED", row.status)
        val file = File(row.target)
        assertEquals(row.bytesWritten, file.length())
        // 188 bytes is the MPEG transport stream packet size, so a length divisible by 188 means
        // the file holds only whole packets.
        assertEquals(0L, file.length() % 188)

        // Back leaves the player for Home, where the finished recording is listed by its title.
        rule.pressKey(KeyEvent.KEYCODE_BACK)
        waitForText(row.title)
        rule.onAllNodes(hasText(row.title)).onFirst().performClick()
        // It plays: the transport's position moves on from 0:00 (Up keeps the transport shown).
        rule.waitUntil(90_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // Each pass sends an Up press and release, which keeps the transport bar and its
            // position text on screen.
            for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) rule.activity.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_DPAD_UP))
            // Passes once any "position / duration" text no longer starts at 0:00.
            textsWith(" / ").any { !it.config[SemanticsProperties.Text].single().text.startsWith("0:00") }
        }
        saveScreen("21-playing")
    }

    @Test
    fun aProgrammeScheduledFromTheGuideShowsInSettingsAndItsAlarmsRecordIt() {
        // Exact alarms are allowed, so scheduling is not refused for lack of that permission.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        openLiveTv()
        // The guide opens on the tuned channel's programme on air; Right moves to one yet to start.
        rule.pressKey(KeyEvent.KEYCODE_DPAD_DOWN)
        waitForText("OK watches · hold OK to record")
        val toSchedule = "OK watches · hold OK to schedule a recording"
        // At most 6 Right presses, stopping as soon as the scheduling hint shows that the focused
        // programme has not started.
        repeat(6) { if (!shows(toSchedule)) rule.pressKey(KeyEvent.KEYCODE_DPAD_RIGHT) }
        // A held OK on that cell schedules it.
        rule.pressKey(KeyEvent.KEYCODE_DPAD_CENTER, longPress = true)
        // The title is the first "Scheduled: " text with its prefix removed, and is later looked
        // for in Settings.
        val title = waitFor { textsWith("Scheduled: ").firstOrNull() }.config[SemanticsProperties.Text].single().text.removePrefix("Scheduled: ")

        // Back closes the guide, then leaves Live TV for Home and its rail.
        repeat(4) { if (!shows(Screen.Settings.label)) rule.pressKey(KeyEvent.KEYCODE_BACK) }
        openFromRail(Screen.Settings)
        // The Updates section follows the recordings and the schedules.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Updates"))
        waitForText(title)
        // The new schedule is listed with its PENDING status.
        assertTrue(textsWith(" · PENDING").isNotEmpty())
        saveScreen("22-scheduled")

        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // Sorting by trigger time puts the start alarm first and the stop alarm second; the
        // destructuring takes only those two.
        val (start, stop) = alarms.scheduledAlarms.sortedBy { it.triggerAtTime }
        alarms.fireAlarm(start)
        // Firing the start alarm starts the service, which then exposes the schedule it is
        // running.
        val scheduleId = waitFor { service?.activeScheduleId }
        val repository = service!!.coordinator as RecordingRepository
        val recordingId = waitFor { repository.activeProgress.value?.takeIf { it.bytesWritten > 0 }?.recordingId }
        alarms.fireAlarm(stop)
        // The stop alarm ends the capture, and the schedule row moves to DONE.
        waitFor { io { service!!.recordingDao.scheduleById(scheduleId) }?.takeIf { it.status == "DONE" } }
        assertEquals("COMPLETED", recording(recordingId).status)
        // No alarm is left once the schedule has run.
        assertTrue(alarms.scheduledAlarms.isEmpty())
        waitForText("COMPLETED")
        saveScreen("22-recorded")
    }

    private fun shows(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
}
