package com.welrolin.tv.data.recording

import com.welrolin.tv.player.RetryPolicy
import java.io.IOException
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Captures the raw MPEG-TS byte stream as an exact copy (no re-encoding), with
 * reconnect on dropped streams and legible outcomes for storage failures.
 */
@Singleton
class TsCaptureEngine @Inject constructor(
    @Named("recording") private val http: OkHttpClient,
) : CaptureEngine {

    /**
     * Every fetch attempt runs in one loop. A stop or cancel returns Completed. A failure before
     * any sink opened returns Rejected. A failure after that returns Interrupted. Every exit,
     * including returns from inside the response block, passes through the finally that closes the
     * sink.
     */
    override suspend fun capture(
        request: CaptureRequest,
        control: CaptureControl,
    ): CaptureResult {
        // Fresh per invocation, so concurrent recordings never share a reconnect budget.
        val policy = RetryPolicy()
        // These live outside the loop so that reconnects keep appending to the same file instead
        // of starting a new one.
        var sink: RecordingSink? = null
        var writer: SinkWriter? = null
        var bytesSinceReconnect = 0L
        var urlToFetch = request.url
        var attemptStartedAt = System.currentTimeMillis()
        // The first pass fetches request.url as given. Only later passes rebuild the URL and reset
        // the per-attempt counters.
        var reconnect = false
        try {
            while (true) {
                if (reconnect) {
                    // Each reconnect attempt asks the request for a freshly built URL.
                    urlToFetch = request.rebuildUrl()
                    attemptStartedAt = System.currentTimeMillis()
                    bytesSinceReconnect = 0
                }
                try {
                    val httpRequest = Request.Builder()
                        .url(urlToFetch)
                        .build()
                    http.newCall(httpRequest).execute().use { response ->
                        if (!response.isSuccessful) {
                            throw IOException("Recording fetch failed: HTTP ${response.code}")
                        }

                        val body = response.body ?: throw IOException("Recording fetch returned no body")
                        // The file name comes from the request, never from response headers.
                        val input = body.byteStream()
                        // The sink is opened only after the first bytes are sniffed, so a
                        // playlist is refused without leaving an empty .ts file behind.
                        var w = writer
                        // The sniff runs only on the first attempt that reaches this point. After
                        // a reconnect the writer already exists, so a playlist would no longer be
                        // detected.
                        if (w == null) {
                            val head = ByteArray(SNIFF_BYTES)
                            val headCount = input.readUpTo(head)
                            // Returning here leaves sink null, so the finally closes nothing and
                            // no file is created.
                            if (looksLikePlaylist(head, headCount)) return CaptureResult.Rejected(
                                "This channel delivers a playlist, not a stream",
                            )
                            w = SinkWriter(
                                request.openSink.open(
                                    recordingFileName(
                                        request.channelName,
                                        request.startedAtMs,
                                        "ts",
                                    ),
                                    "video/mp2t",
                                ).also { sink = it },
                            )
                            writer = w
                            // A headCount of 0 means immediate end of stream. The sink is still
                            // opened, and the read loop below then hits -1 and goes to a
                            // reconnect.
                            if (headCount > 0) {
                                w.write(head, headCount)
                                bytesSinceReconnect += headCount
                                control.onProgress(w.bytesWritten)
                            }
                        } else {
                            // Land on a TS packet boundary before writing post-reconnect bytes.
                            w.alignToTsPacket()
                        }

                        val buffer = ByteArray(COPY_BUFFER_BYTES)
                        while (true) {
                            // This is checked before every read, so a stop takes effect within one
                            // buffer. A read that blocks still delays it.
                            if (!coroutineContext.isActive || control.isStopRequested()) {
                                // Cancelled or stopped by the user: the recording is complete,
                                // cut back to whole 188-byte TS packets.
                                w.alignToTsPacket()
                                return CaptureResult.Completed(
                                    target = opened(sink),
                                    bytesWritten = w.bytesWritten,
                                )
                            }
                            val read = input.read(buffer)
                            // Leaving the response block without an exception goes on to the
                            // budget check and a delayed reconnect.
                            if (read < 0) break // stream ended — try to reconnect below
                            w.write(buffer, read)
                            bytesSinceReconnect += read
                            control.onProgress(w.bytesWritten)
                        }
                    }
                } catch (e: SinkOpenException) {
                    // Opening only happens while no sink exists, so there is never a partial file
                    // to report here.
                    return CaptureResult.Rejected(
                        e.message ?: "The USB storage you chose isn't available — " +
                            "reconnect it or switch to app storage in Settings",
                    )
                } catch (e: StorageFullException) {
                    return interruptedOrRejected(sink, writer, e.message ?: "Storage full — the partial file is kept")
                } catch (e: SecurityException) {
                    // Storage access lost: no reconnect can fix that, so it's terminal.
                    return interruptedOrRejected(
                        sink, writer, "Storage removed — the partial file is kept where it was",
                    )
                } catch (e: IOException) {
                    // This is checked before the reconnect fallthrough, because a retry would hit
                    // the same size limit again.
                    if (isFileTooLargeError(e)) {
                        return interruptedOrRejected(
                            sink,
                            writer,
                            "USB sticks formatted FAT32 can't hold more than about an hour of " +
                                "HD video — record to app storage or shorten the recording",
                        )
                    }
                    // Any other I/O failure falls through to a reconnect attempt.
                }

                // A productive attempt earns back the full reconnect budget.
                if (shouldResetReconnectBudget(System.currentTimeMillis() - attemptStartedAt, bytesSinceReconnect)) policy.reset()
                // A null delay means the retry budget is used up.
                val delayMs = policy.nextDelayMs()
                    ?: return interruptedOrRejected(
                        sink,
                        writer,
                        "The stream stopped and couldn't be resumed — the partial file is kept",
                    )
                delay(delayMs)
                reconnect = true
            }
        } finally {
            sink?.close()
        }
    }

    /** The target, or "" when no sink was opened. */
    private fun opened(sink: RecordingSink?): String =
        sink?.target.orEmpty()

    /** Without an opened sink there is no partial file, so the capture is reported as rejected. */
    private fun interruptedOrRejected(sink: RecordingSink?, writer: SinkWriter?, reason: String): CaptureResult {
        // For example, if every attempt fails with an HTTP error before the first bytes arrive, no
        // file exists and the result is Rejected.
        if (sink == null) {
            return CaptureResult.Rejected(reason)
        }
        return CaptureResult.Interrupted(
            target = sink.target,
            bytesWritten = writer?.bytesWritten ?: 0L,
            reason = reason,
        )
    }
}
