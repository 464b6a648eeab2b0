/*
 * Exercises immediate recording through RecordingFixture, where RecordingRepository.startNow
 * starts RecordingService. The service captures a channel from the local server into an app file
 * and updates the recording row. Captures begin through startNow or through raw service intents.
 * Each test then waits until the row leaves RECORDING and the service has dropped its capture job.
 * The fixture is closed after each test. The cases cover a stopped TS capture with byte-exact
 * output, two near-simultaneous starts, an HLS playlist source and a 404 that exhausts reconnects.
 */
package com.welrolin.tv.recording

import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import com.welrolin.tv.data.db.RecordingEntity
import com.welrolin.tv.data.recording.RECONNECT_EXHAUSTED_MESSAGE
import com.welrolin.tv.data.recording.RecordResult
import java.io.File
import kotlinx.coroutines.flow.first
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RecordNowTest {
    private val f = RecordingFixture()

    @After
    fun tearDown() = f.close()

    /**
     * Returns the new row's id, and the cast fails the test if startNow refused the request.
     */
    private fun startNow(id: String, url: String? = null): Long {
        val (profile, channel) = f.channel(id, url)
        val started = f.io { f.repo.startNow(profile, channel, 120_000) }
        return (started as RecordResult.Started).recordingId
    }

    private fun awaitEnd(id: Long): RecordingEntity =
        f.await("recording $id to end") {
            // Both conditions are needed, because the status can change before the service clears
            // its capture job, and the checks that follow read the finished file.
            f.dao.recordingById(id)?.takeIf { it.status != "RECORDING" && f.service?.captureJob == null }
        }

    private fun media(name: String) = File("../stubs/server/data/media/$name").readBytes()

    @Test
    fun recordsTsChannelUntilStoppedAndRefusesASecond() {
        val usedBefore = f.io { f.prefs.fgsUsedMsInWindow.first() }
        val id = startNow("1001")
        // Waits for more than 200,000 bytes so that real data is on disk before the stop.
        f.await("bytes on disk") { f.repo.activeProgress.value?.takeIf { it.bytesWritten > 200_000 } }
        // There is exactly one notification, and it has a single Stop action.
        val notification = shadowOf(f.app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Stop", notification.actions.single().title)
        val (profile, channel) = f.channel("1002")
        // A second startNow while a capture runs is rejected with this reason.
        assertEquals(RecordResult.Rejected("A recording is already running"), f.io { f.repo.startNow(profile, channel, 120_000) })

        f.io { f.repo.stop(id) }
        val row = awaitEnd(id)
        assertEquals("COMPLETED", row.status)
        assertEquals("APP", row.sink)
        val file = File(row.target)
        assertTrue(file.name.endsWith(".ts"))
        // The row's byte count matches the file's length.
        assertEquals(row.bytesWritten, file.length())
        // An exact copy of the stand-in's looped segments, cut where the stop came.
        val source = media("seg0.ts") + media("seg1.ts")
        val bytes = file.readBytes()
        // Comparing byte i with source[i % size] accepts any cut point. For example, a file one
        // loop plus ten bytes long must equal both segments followed by their first ten bytes.
        assertTrue(bytes.indices.all { bytes[it] == source[it % source.size] })
        // activeRecordingId is cleared once the capture ends.
        assertEquals(null, f.repo.activeRecordingId.value)
        // The service books the capture's run time against Android's daily foreground budget.
        f.await("the usage booked") { f.prefs.fgsUsedMsInWindow.first().takeIf { it > usedBefore } }
    }

    @Test
    fun twoStartsCloseTogetherRunOneCaptureAndRefuseTheOther() {
        val (profile, channel) = f.channel("1001")
        // The rows are inserted directly as RECORDING, bypassing startNow's rejection, so only the
        // service decides between them.
        val ids = List(2) {
            f.io {
                f.dao.insertRecording(
                    RecordingEntity(profileId = profile.id, channelStableKey = channel.stableKey, channelName = channel.name,
                        title = channel.name, sink = "APP", target = "", startedAtMs = System.currentTimeMillis(), status = "RECORDING"),
                )
            }
        }
        for (id in ids) {
            // Both start intents are sent back to back.
            f.app.startService(
                Intent(f.app, RecordingService::class.java)
                    .setAction(RecordingService.ACTION_START_RECORD).putExtra(RecordingService.EXTRA_RECORDING_ID, id),
            )
        }
        // Either row may load first; that one captures and the other is refused.
        val refused = f.await("one start refused") {
            ids.firstNotNullOfOrNull { id -> f.dao.recordingById(id)?.takeIf { it.status != "RECORDING" } }
        }
        // The refused row carries the service's concurrency reason.
        assertEquals(RecordingService.FAILED_CONCURRENT_REASON, refused.failureReason)
        val captured = ids.single { it != refused.id }
        // The other row is the service's active recording.
        assertEquals(captured, f.service?.activeRecordingId)
        f.io { f.repo.stop(captured) }
        assertEquals("COMPLETED", awaitEnd(captured).status)
    }

    @Test
    fun playlistUrlOfAnM3uChannelIsCapturedAsHls() {
        // The .m3u8 URL sends the capture down the HLS path, and the result is exactly the two
        // segments' combined size.
        val row = awaitEnd(startNow("9101", "${f.server.baseUrl()}/live/tester/secret123/9101.m3u8"))
        assertEquals("COMPLETED", row.status)
        assertEquals((media("seg0.ts") + media("seg1.ts")).size.toLong(), File(row.target).length())
    }

    @Test
    fun notFoundEndsFailedWithReadableReason() {
        // Id 9404 is expected to answer 404, so the reconnect attempts run out.
        val row = awaitEnd(startNow("9404"))
        assertEquals("FAILED", row.status)
        assertEquals(RECONNECT_EXHAUSTED_MESSAGE, row.failureReason)
        // The same message is also published as lastRecordingError.
        assertEquals(RECONNECT_EXHAUSTED_MESSAGE, f.repo.lastRecordingError.value?.message)
    }
}
