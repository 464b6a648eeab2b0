/*
 * Runs the TS and HLS capture engines against the ProviderStandIn server's live streams and
 * compares the written files byte for byte with the server's media files. capture builds a request
 * whose sink opens a recording file in app storage. It passes a control that never asks to stop,
 * so each capture runs until the stream ends or fails. One test drives SinkWriter directly through
 * a file descriptor to check packet alignment on that path.
 */
package com.welrolin.tv.data.recording

import android.app.Application
import android.os.ParcelFileDescriptor
import androidx.test.core.app.ApplicationProvider
import com.welrolin.tv.di.AppModule
import java.io.File
import java.io.IOException
import java.nio.file.Paths
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.server.ProviderStandIn

/** The capture engines against the stand-in's streams, writing to app storage. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CaptureEngineTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val server = ProviderStandIn(0, Paths.get("../stubs/server/data")).apply { start() }
    private val http = AppModule.provideRecordingOkHttp()

    @After
    fun tearDown() = server.stop()

    private fun capture(engine: CaptureEngine, id: String): CaptureResult {
        val url = "${server.baseUrl()}/live/tester/secret123/$id"
        val request = CaptureRequest("Channel $id", System.currentTimeMillis(), url, { url }) { name, mime ->
            openRecordingSink(app, null, name, mime)
        }
        // runBlocking makes the suspending capture synchronous, so the test can inspect the result
        // directly.
        return runBlocking { engine.capture(request, CaptureControl({ false }, {})) }
    }

    private fun media(name: String) = File("../stubs/server/data/media/$name").readBytes()

    @Test
    fun droppedTsStreamIsResumedOnAPacketBoundary() {
        // 9001 ends after 100000 bytes on every connection; each reconnect cuts the file back to
        // whole 188-byte packets before appending, until the retries run out.
        val result = capture(TsCaptureEngine(http), "9001.ts") as CaptureResult.Interrupted
        assertEquals(RECONNECT_EXHAUSTED_MESSAGE, result.reason)
        val length = File(result.target).length()
        // bytesWritten must equal the file length, so the cuts made on reconnect are counted along
        // with the appends.
        assertEquals(result.bytesWritten, length)
        assertTrue(length > 100_000)
        assertEquals(0L, (length - 100_000) % 188)
    }

    @Test
    fun aChosenFolderKeepsWritingAtTheCutAfterAPacketAlignment() {
        // A chosen folder's document is written through its descriptor, as SafTreeSink does.
        val file = File(app.filesDir, "chosen.ts")
        // Mode wa opens the file for writing in append mode.
        val writer = SinkWriter(SafTreeSink(ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode("wa")), file.path))
        val dropped = ByteArray(1000) { 1 }
        val resumed = ByteArray(188) { 2 }
        writer.write(dropped, dropped.size)
        // 1000 bytes hold five whole 188-byte packets (940 bytes). Alignment cuts the 60-byte
        // tail, so the next write starts on a packet boundary.
        writer.alignToTsPacket()
        writer.write(resumed, resumed.size)
        // The 940 bytes kept plus the 188 resumed give 1128, so bytesWritten reflects the cut.
        assertEquals(1128L, writer.bytesWritten)
        assertArrayEquals(dropped.copyOf(940) + resumed, file.readBytes())
    }

    @Test
    fun hlsIsDecryptedAndAnInitSegmentGivesMp4() {
        // The 9103 stream's output must equal the plain segments joined in order.
        val aes = capture(HlsCaptureEngine(http), "9103.m3u8") as CaptureResult.Completed
        assertArrayEquals(media("seg0.ts") + media("seg1.ts"), File(aes.target).readBytes())

        val fmp4 = capture(HlsCaptureEngine(http), "9105.m3u8") as CaptureResult.Completed
        // With an init segment, the output gets an .mp4 name and starts with that segment.
        assertTrue(fmp4.target.endsWith(".mp4"))
        assertArrayEquals(media("init.mp4") + media("seg0.m4s") + media("seg1.m4s"), File(fmp4.target).readBytes())
    }

    @Test
    fun initSegmentWhoseFirstFetchFailsIsFetchedAgainAfterTheReconnect() {
        var dropped = false
        // Fails only the first request for init.mp4 and lets every later request through.
        val flaky = http.newBuilder().addInterceptor { chain ->
            if (!dropped && chain.request().url.encodedPath.endsWith("init.mp4")) {
                dropped = true
                throw IOException("Connection reset")
            }
            chain.proceed(chain.request())
        }.build()
        val fmp4 = capture(HlsCaptureEngine(flaky), "9105.m3u8") as CaptureResult.Completed
        // dropped shows the failure really happened, so the complete output proves the init
        // segment was fetched again and still written first.
        assertTrue(dropped)
        assertArrayEquals(media("init.mp4") + media("seg0.m4s") + media("seg1.m4s"), File(fmp4.target).readBytes())
    }
}
