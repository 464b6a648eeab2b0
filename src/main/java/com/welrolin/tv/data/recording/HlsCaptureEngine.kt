package com.welrolin.tv.data.recording

import com.welrolin.tv.player.RetryPolicy
import java.io.IOException
import java.security.GeneralSecurityException
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Captures a live HLS stream segment by segment through the injected HTTP client, refetching the
 * playlist until it ends or a stop is requested.
 *
 * Network failures reconnect with backoff from [RetryPolicy]; when the budget runs out, or storage
 * fails, the recording ends and the partial file is kept.
 */
@Singleton
class HlsCaptureEngine @Inject constructor(
    @Named("recording") private val http: OkHttpClient,
) : CaptureEngine {

    override suspend fun capture(
        request: CaptureRequest,
        control: CaptureControl,
    ): CaptureResult {
        val reconnects = RetryPolicy()
        var sink: RecordingSink? = null
        var writer: SinkWriter? = null
        var variantUri: String? = null
        var lastSequence: Long? = null
        var lastSegmentUri: String? = null
        var lastKeyUri: String? = null
        var aesKey: ByteArray? = null
        // Start time and bytes written of the current connection attempt.
        var attemptStartedAtMs = System.currentTimeMillis()
        var attemptBytes = 0L
        try {
            while (true) {
                try {
                    // The URL is rebuilt on every attempt; an invalid URL goes through the
                    // reconnect backoff like any other IOException.
                    val playlistUrl = request.rebuildUrl().toHttpUrlOrNull()
                        ?: throw IOException("Recording url is not a valid http url")
                    var mediaUrl = playlistUrl
                    var mediaText = fetchText(mediaUrl)

                    if (isMasterPlaylist(mediaText)) {
                        // The variant is chosen once and reused on every refresh.
                        val uri = variantUri
                            ?: selectVariant(parseMasterPlaylist(mediaText))?.uri
                            ?: throw IOException("This channel's playlist has no variants")
                        variantUri = uri
                        mediaUrl = playlistUrl.resolve(uri)
                            ?: throw IOException("This channel's playlist has no variants")
                        mediaText = fetchText(mediaUrl)
                    }
                    val playlist = parseMediaPlaylist(mediaText)

                    // A playlist without a key tag is read as unencrypted.
                    val keyMethod = playlist.key?.method ?: "NONE"
                    if (keyMethod != "NONE" && keyMethod != "AES-128") {
                        return interruptedOrRejected(
                            sink, writer,
                            "This channel uses an encryption method we can't record",
                        )
                    }

                    // The file is opened once, on the first playlist that parses. An EXT-X-MAP
                    // init section selects an MP4 file, otherwise MPEG-TS, and the init section is
                    // written only at that point, never again after a reconnect.
                    val liveWriter = writer ?: run {
                        val mp4 = playlist.mapUri != null
                        val opened = request.openSink.open(
                            fileName = recordingFileName(
                                request.channelName, request.startedAtMs, if (mp4) "mp4" else "ts",
                            ),
                            mimeType = if (mp4) "video/mp4" else "video/mp2t",
                        )
                        sink = opened
                        SinkWriter(opened).also { w ->
                            writer = w
                            playlist.mapUri?.let { mapUri ->
                                val initBytes = fetchBytes(
                                    mediaUrl.resolve(mapUri)
                                        ?: throw IOException("This channel's init segment is unreachable"),
                                    MAX_SEGMENT_BYTES,
                                )
                                w.write(initBytes, initBytes.size)
                                attemptBytes += initBytes.size
                                control.onProgress(w.bytesWritten)
                            }
                        }
                    }

                    // The key is carried across refreshes and reconnects while its URI stays the
                    // same.
                    var key = aesKey
                    if (keyMethod == "AES-128") {
                        val keyUri = playlist.key?.uri
                            ?: throw IOException("This channel's encryption key is missing")
                        // The key is fetched again only when its URI changes.
                        if (keyUri != lastKeyUri) {
                            key = fetchBytes(
                                mediaUrl.resolve(keyUri)
                                    ?: throw IOException("This channel's encryption key is missing"),
                                MAX_SEGMENT_BYTES,
                            )
                            aesKey = key
                            lastKeyUri = keyUri
                        }
                    }

                    // The last sequence and URI change only after a segment is written, so a
                    // segment whose fetch, decryption or write fails is requested again on the
                    // next pass.
                    for (segment in segmentsAfter(playlist, lastSequence, lastSegmentUri)) {
                        if (!coroutineContext.isActive || control.isStopRequested()) {
                            // Stopping mid-playlist counts as a normal finish with what is already
                            // written; sink is set together with writer, so it is non-null here.
                            return CaptureResult.Completed(sink!!.target, liveWriter.bytesWritten)
                        }
                        // A segment URI that cannot be resolved is skipped and does not advance
                        // the resume position.
                        val segUrl = mediaUrl.resolve(segment.uri) ?: continue
                        var bytes = fetchBytes(segUrl, MAX_SEGMENT_BYTES)
                        if (keyMethod == "AES-128") {
                            val keyBytes = key
                                ?: throw IOException("This channel's key is missing")
                            bytes = decryptSegment(
                                bytes, keyBytes, ivFor(playlist.key!!, segment.sequence),
                            )
                        }
                        liveWriter.write(bytes, bytes.size)
                        attemptBytes += bytes.size
                        // Updated after the write, never before, so a failure in between leaves
                        // this segment still pending.
                        lastSequence = segment.sequence
                        lastSegmentUri = segment.uri
                        control.onProgress(liveWriter.bytesWritten)
                    }

                    if (playlist.endList) {
                        return CaptureResult.Completed(sink!!.target, liveWriter.bytesWritten)
                    }
                    // The playlist is refetched at half the target duration, e.g. every 3000 ms
                    // for a 6000 ms target.
                    delay(playlist.targetDurationMs / 2)
                } catch (e: SinkOpenException) {
                    return CaptureResult.Rejected(
                        e.message
                            ?: "The USB storage you chose isn't available \u2014 reconnect it or switch to app storage in Settings",
                    )
                } catch (e: StorageFullException) {
                    return interruptedOrRejected(
                        sink, writer,
                        e.message ?: "Storage full \u2014 the partial file is kept",
                    )
                } catch (e: SecurityException) {
                    return interruptedOrRejected(
                        sink, writer,
                        "Storage removed \u2014 the partial file is kept where it was",
                    )
                } catch (e: IOException) {
                    if (isFileTooLargeError(e)) {
                        // A file-size limit of the storage is reported apart from storage full.
                        return interruptedOrRejected(
                            sink,
                            writer,
                            "USB sticks formatted FAT32 can't hold more than about an hour of HD video \u2014 record to app storage or shorten the recording",
                        )
                    }
                    val now = System.currentTimeMillis()
                    // The failed attempt's duration and byte count decide whether the budget
                    // starts over; otherwise successive failures draw from the same budget.
                    if (
                        shouldResetReconnectBudget(
                            now - attemptStartedAtMs, attemptBytes,
                        )
                    ) {
                        reconnects.reset()
                    }
                    val backoff = reconnects.nextDelayMs()
                    if (backoff == null) {
                        return interruptedOrRejected(
                            sink, writer,
                            "The stream stopped and couldn't be resumed \u2014 the partial file is kept",
                        )
                    }
                    delay(backoff)
                    // Timing and byte counts restart after the backoff, so the wait is not counted
                    // as part of the next attempt.
                    attemptStartedAtMs = System.currentTimeMillis()
                    attemptBytes = 0L
                }
            }
        } finally {
            // Runs on every exit, including cancellation, so the partial file is always closed and
            // kept.
            sink?.close()
        }
    }

    /**
     * Nothing was opened yet, so there is no file to report and the result is a rejection.
     */
    private fun interruptedOrRejected(
        sink: RecordingSink?,
        writer: SinkWriter?,
        reason: String,
    ): CaptureResult =
        if (sink == null) {
            CaptureResult.Rejected(reason)
        } else {
            CaptureResult.Interrupted(sink.target, writer?.bytesWritten ?: 0L, reason)
        }

    private fun decryptSegment(bytes: ByteArray, key: ByteArray, iv: ByteArray): ByteArray =
        try {
            // A key that is not 16 bytes makes init throw, and the failure surfaces as an
            // IOException that is retried.
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
            cipher.doFinal(bytes)
        } catch (e: GeneralSecurityException) {
            throw IOException("Segment decryption failed", e)
        }

    private fun fetchText(url: HttpUrl): String =
        String(fetchBytes(url, MAX_PLAYLIST_BYTES), Charsets.UTF_8).removePrefix("\ufeff")

    private fun fetchBytes(url: HttpUrl, limit: Long): ByteArray {
        http.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) {
                throw IOException("Recording fetch failed: HTTP ${response.code}")
            }
            val body = response.body ?: throw IOException("Recording fetch returned no body")
            return body.byteStream().readCapped(limit)
        }
    }

    private companion object {
        // Upper bound for a fetched segment, init section or key.
        const val MAX_SEGMENT_BYTES = 32L * 1024 * 1024

        // Upper bound for a fetched playlist.
        const val MAX_PLAYLIST_BYTES = 4L * 1024 * 1024
    }
}
