/*
 * Records a live HLS stream into a single file by polling its playlist, writing each newly listed
 * media segment in order, and returning a CaptureResult that says how the recording ended. When
 * the playlist is a master playlist, one variant is chosen and cached, and that variant's media
 * playlist is parsed. The capture loop keeps state across refreshes and reconnects: the last
 * written sequence number and URI, the cached variant and key, and the open sink and writer. This
 * lets a new attempt resume after the last written segment in the same file. The top-level
 * functions parse playlists and attributes, choose the variant, filter out segments already
 * written, derive AES-128 IVs, and cap how much each download reads.
 */
package com.welrolin.tv.data.recording

import com.welrolin.tv.player.RetryPolicy
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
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

    /**
     * Each pass of the loop fetches the playlist, writes the segments not yet written, and then
     * sleeps. The capture returns Completed on a stop request or on ENDLIST. It returns
     * Interrupted when it must end after a file was opened, and Rejected when it must end before
     * one was opened.
     */
    override suspend fun capture(
        request: CaptureRequest,
        control: CaptureControl,
    ): CaptureResult {
        // A new policy is created per call, so the reconnect budget belongs to a single recording
        // and is restored only through reset().
        val reconnects = RetryPolicy()
        // The sink and the writer are tracked apart: the sink stays once it is opened, but the
        // writer is assigned only after the init section is written.
        var sink: RecordingSink? = null
        var writer: SinkWriter? = null
        var variantUri: String? = null
        // These two values survive reconnects, so segmentsAfter skips everything already written
        // when the playlist is fetched again.
        var lastSequence: Long? = null
        var lastSegmentUri: String? = null
        var lastKeyUri: String? = null
        var aesKey: ByteArray? = null
        // Start time and bytes written of the current connection attempt.
        var attemptStartedAtMs = System.currentTimeMillis()
        // This counts both the init bytes and the segment bytes of the current attempt, and
        // shouldResetReconnectBudget reads it.
        var attemptBytes = 0L
        try {
            while (true) {
                try {
                    // The URL is rebuilt on every refresh and reconnect. An invalid URL raises
                    // IOException, which takes the backoff path below instead of ending the
                    // capture at once.
                    val playlistUrl = request.rebuildUrl().toHttpUrlOrNull()
                        ?: throw IOException("Recording url is not a valid http url")
                    // Segment, key and init URIs are resolved against mediaUrl, which becomes the
                    // variant's URL when a master playlist is fetched.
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

                    // A playlist with no EXT-X-KEY tag is treated as unencrypted. Only the last
                    // key tag counts, because parseMediaPlaylist overwrites earlier ones.
                    val keyMethod = playlist.key?.method ?: "NONE"
                    if (keyMethod != "NONE" && keyMethod != "AES-128") {
                        return interruptedOrRejected(
                            sink, writer,
                            "This channel uses an encryption method we can't record",
                        )
                    }

                    // The file is opened once, on the first playlist that parses. An EXT-X-MAP
                    // init section selects an MP4 file, otherwise MPEG-TS. The writer is kept only
                    // once the init section is written, so a failed init fetch is fetched again
                    // into the same file after the reconnect, and never written twice.
                    val liveWriter = writer ?: run {
                        val mp4 = playlist.mapUri != null
                        // The sink is reused when an earlier attempt opened the file and then
                        // failed while fetching the init section.
                        val opened = sink ?: request.openSink.open(
                            fileName = recordingFileName(
                                request.channelName, request.startedAtMs, if (mp4) "mp4" else "ts",
                            ),
                            mimeType = if (mp4) "video/mp4" else "video/mp2t",
                        )
                        sink = opened
                        SinkWriter(opened).also { w ->
                            playlist.mapUri?.let { mapUri ->
                                val initBytes = fetchBytes(
                                    mediaUrl.resolve(mapUri)
                                        ?: throw IOException("This channel's init segment is unreachable"),
                                    MAX_SEGMENT_BYTES,
                                )
                                w.write(initBytes, initBytes.size)
                                attemptBytes += initBytes.size
                                // onProgress always receives the running total for the file, not
                                // the size of this chunk.
                                control.onProgress(w.bytesWritten)
                            }
                            writer = w
                        }
                    }

                    // The key cached by an earlier pass or attempt is used unless the key URI
                    // changed.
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

                    // Segments that were already written are filtered out here. On the first pass,
                    // every listed segment is returned.
                    for (segment in segmentsAfter(playlist, lastSequence, lastSegmentUri)) {
                        // Stop is checked before each segment fetch, so a segment already being
                        // written finishes first. A stop gives Completed, not Interrupted.
                        if (!coroutineContext.isActive || control.isStopRequested()) {
                            // sink is non-null here because liveWriter was built from it.
                            return CaptureResult.Completed(sink!!.target, liveWriter.bytesWritten)
                        }
                        // A segment whose URI cannot be resolved is skipped without advancing
                        // lastSequence or lastSegmentUri.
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
                        // Both values are updated only after the write, so a segment whose fetch
                        // or decryption failed is tried again after the reconnect.
                        lastSequence = segment.sequence
                        lastSegmentUri = segment.uri
                        control.onProgress(liveWriter.bytesWritten)
                    }

                    if (playlist.endList) {
                        return CaptureResult.Completed(sink!!.target, liveWriter.bytesWritten)
                    }
                    // With a 6 s target duration, the playlist is polled every 3 s.
                    delay(playlist.targetDurationMs / 2)
                } catch (e: SinkOpenException) {
                    // The sink is opened only while sink is null, so this failure always happens
                    // before any file exists and is reported as Rejected.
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
                    // The file-size limit is checked before the reconnect logic, so it ends the
                    // recording instead of retrying.
                    if (isFileTooLargeError(e)) {
                        // A file-size limit of the storage is reported apart from storage full.
                        return interruptedOrRejected(
                            sink,
                            writer,
                            "USB sticks formatted FAT32 can't hold more than about an hour of HD video \u2014 record to app storage or shorten the recording",
                        )
                    }
                    val now = System.currentTimeMillis()
                    // When shouldResetReconnectBudget returns true for the elapsed time and bytes
                    // of the failed attempt, the policy is reset before the next delay is taken.
                    if (
                        shouldResetReconnectBudget(
                            now - attemptStartedAtMs, attemptBytes,
                        )
                    ) {
                        reconnects.reset()
                    }
                    val backoff = reconnects.nextDelayMs()
                    // A null delay means the reconnect budget is used up.
                    if (backoff == null) {
                        return interruptedOrRejected(
                            sink, writer,
                            "The stream stopped and couldn't be resumed \u2014 the partial file is kept",
                        )
                    }
                    delay(backoff)
                    // The counters restart after the backoff, so the sleep is not counted in the
                    // next attempt's duration.
                    attemptStartedAtMs = System.currentTimeMillis()
                    attemptBytes = 0L
                }
            }
        } finally {
            // The sink is closed on every return and on exceptions that are not caught, such as
            // coroutine cancellation thrown from delay.
            sink?.close()
        }
    }

    private fun interruptedOrRejected(
        sink: RecordingSink?,
        writer: SinkWriter?,
        reason: String,
    ): CaptureResult =
        if (sink == null) {
            CaptureResult.Rejected(reason)
        } else {
            // When the file was opened but the init section was never written, the byte count is
            // reported as 0.
            CaptureResult.Interrupted(sink.target, writer?.bytesWritten ?: 0L, reason)
        }

    /**
     * AES-128 CBC decryption that removes the PKCS#5 padding. A wrong key, IV or padding becomes
     * an IOException, so it goes through the reconnect path like a network error.
     */
    private fun decryptSegment(bytes: ByteArray, key: ByteArray, iv: ByteArray): ByteArray =
        try {
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
            cipher.doFinal(bytes)
        } catch (e: GeneralSecurityException) {
            throw IOException("Segment decryption failed", e)
        }

    /**
     * Playlists are read with the 4 MiB cap and decoded as UTF-8, and a leading byte-order mark is
     * removed before the tags are matched.
     */
    private fun fetchText(url: HttpUrl): String =
        String(fetchBytes(url, MAX_PLAYLIST_BYTES), Charsets.UTF_8).removePrefix("\ufeff")

    /**
     * Any non-2xx status or a missing body throws IOException. The response is closed by use on
     * every path.
     */
    private fun fetchBytes(url: HttpUrl, limit: Long): ByteArray {
        http.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) {
                throw IOException("Recording fetch failed: HTTP ${response.code}")
            }
            val body = response.body ?: throw IOException("Recording fetch returned no body")
            return body.byteStream().readCapped(limit)
        }
    }
}

internal const val MAX_PLAYLIST_BYTES = 4L * 1024 * 1024
internal const val MAX_SEGMENT_BYTES = 32L * 1024 * 1024
internal const val DEFAULT_TARGET_DURATION_MS = 6_000L
internal const val MAX_VARIANT_BANDWIDTH = 8_000_000L

fun isMasterPlaylist(text: String): Boolean =
    text.lineSequence().any { it.trimStart().startsWith("#EXT-X-STREAM-INF") }

/**
 * Attributes are split on commas outside double quotes, and surrounding quotes are removed from
 * values. For example, BANDWIDTH=1280000,CODECS="avc1,mp4a" gives BANDWIDTH to 1280000 and CODECS
 * to avc1,mp4a. An item without '=' gets an empty value, and a repeated key keeps its last value.
 */
fun parseAttributes(attributes: String): Map<String, String> {
    val result = linkedMapOf<String, String>()
    val current = StringBuilder()
    var quoted = false

    fun flush() {
        val item = current.toString().trim()
        current.setLength(0)
        if (item.isEmpty()) return
        val key = item.substringBefore('=').trim()
        val value = item.substringAfter('=', "").trim().removeSurrounding("\"")
        if (key.isNotEmpty()) result[key] = value
    }

    for (char in attributes) {
        when {
            char == '"' -> {
                quoted = !quoted
                current.append(char)
            }
            char == ',' && !quoted -> flush()
            else -> current.append(char)
        }
    }
    flush()
    return result
}

/**
 * Each EXT-X-STREAM-INF is paired with the next line that is neither blank nor a comment. A
 * missing or non-numeric BANDWIDTH becomes 0, and a URI line with no STREAM-INF before it is
 * ignored.
 */
fun parseMasterPlaylist(text: String): List<HlsVariant> {
    val variants = mutableListOf<HlsVariant>()
    var pending: Long? = null
    text.lineSequence().map(String::trim).forEach { line ->
        when {
            line.startsWith("#EXT-X-STREAM-INF") -> {
                pending =
                    parseAttributes(line.substringAfter(':'))["BANDWIDTH"]?.toLongOrNull() ?: 0L
            }
            line.isEmpty() || line.startsWith("#") -> Unit
            else -> {
                pending?.let { variants += HlsVariant(it, line) }
                pending = null
            }
        }
    }
    return variants
}

/**
 * The highest bandwidth at or below the cap is chosen, and otherwise the lowest one above it. With
 * 2M, 6M and 12M the choice is 6M. With only 10M and 12M it is 10M. An empty list gives null.
 */
fun selectVariant(
    variants: List<HlsVariant>,
    maxBandwidth: Long = MAX_VARIANT_BANDWIDTH,
): HlsVariant? =
    variants
        .filter { it.bandwidth <= maxBandwidth }
        .maxByOrNull { it.bandwidth }
        ?: variants.minByOrNull { it.bandwidth }

/**
 * A segment's sequence is the media sequence plus its position, so with MEDIA-SEQUENCE:100 the
 * third segment gets 102. A discontinuity tag marks only the next segment, and the last key tag
 * applies to the whole playlist.
 */
fun parseMediaPlaylist(text: String): HlsMediaPlaylist {
    var targetDuration = DEFAULT_TARGET_DURATION_MS
    var mediaSequence = 0L
    var mapUri: String? = null
    var key: HlsKey? = null
    var endList = false
    var discontinuity = false
    val segments = mutableListOf<HlsSegment>()

    text.lineSequence().map(String::trim).forEach { line ->
        when {
            line.startsWith("#EXT-X-TARGETDURATION:") -> {
                // Target durations in seconds may be decimal, so 6.5 becomes 6500 ms, and an
                // unreadable value falls back to 6 s.
                targetDuration =
                    (line.substringAfter(':').trim().toDoubleOrNull() ?: 6.0).times(1000.0).toLong()
            }
            line.startsWith("#EXT-X-MEDIA-SEQUENCE:") -> {
                mediaSequence = line.substringAfter(':').trim().toLongOrNull() ?: 0L
            }
            line.startsWith("#EXT-X-MAP:") -> {
                mapUri = parseAttributes(line.substringAfter(':'))["URI"]
            }
            line.startsWith("#EXT-X-KEY:") -> {
                val attributes = parseAttributes(line.substringAfter(':'))
                key = HlsKey(attributes["METHOD"] ?: "NONE", attributes["URI"], attributes["IV"])
            }
            line == "#EXT-X-DISCONTINUITY" -> discontinuity = true
            line == "#EXT-X-ENDLIST" -> endList = true
            line.isEmpty() || line.startsWith("#") -> Unit
            else -> {
                segments +=
                    HlsSegment(
                        uri = line,
                        sequence = mediaSequence + segments.size,
                        discontinuity = discontinuity,
                    )
                discontinuity = false
            }
        }
    }
    return HlsMediaPlaylist(targetDuration, mediaSequence, mapUri, key, segments, endList)
}

fun segmentsAfter(
    playlist: HlsMediaPlaylist,
    lastSequence: Long?,
    lastUri: String?,
): List<HlsSegment> {
    if (lastSequence == null && lastUri == null) return playlist.segments

    val uriIndex = playlist.segments.indexOfFirst { it.uri == lastUri }
    // Matching by URI comes first, so the resume point is found even when the server renumbers its
    // sequences.
    if (uriIndex >= 0) return playlist.segments.drop(uriIndex + 1)

    if (lastSequence == null) return playlist.segments
    val playlistLastSequence = playlist.segments.maxOfOrNull { it.sequence }
    if (playlistLastSequence != null && playlistLastSequence < lastSequence) {
        // Sequence numbers went backwards, so every segment is treated as new.
        return playlist.segments
    }

    // With lastSequence 105 and segments 103 to 108, this returns 106, 107 and 108. When none are
    // newer, it returns an empty list.
    return playlist.segments.filter { it.sequence > lastSequence }
}

/**
 * An explicit IV is read as hex, with or without a 0x prefix. Shorter values are left-padded with
 * zeros, longer ones keep their last 32 digits, and an invalid digit counts as 0.
 */
fun ivFor(key: HlsKey, sequence: Long): ByteArray {
    val output = ByteArray(16)
    if (key.iv != null) {
        val hex =
            key.iv.removePrefix("0x")
                .removePrefix("0X")
                .padStart(32, '0')
                .takeLast(32)
        for (index in 0 until 16) {
            val high = hex[index * 2].digitToIntOrNull(16) ?: 0
            val low = hex[index * 2 + 1].digitToIntOrNull(16) ?: 0
            output[index] = ((high shl 4) or low).toByte()
        }
    } else {
        // Without an explicit IV, the sequence number fills the low 8 bytes big-endian.
        var value = sequence
        // For sequence 258, byte 14 becomes 0x01 and byte 15 becomes 0x02, and all other bytes
        // stay zero.
        for (index in 15 downTo 8) {
            output[index] = (value and 0xFF).toByte()
            value = value ushr 8
        }
    }
    return output
}

/**
 * The stream is read in 64 KiB chunks until its end. A total of exactly limit bytes is accepted,
 * and the first chunk that pushes the total past the limit throws before anything more is kept.
 */
internal fun InputStream.readCapped(limit: Long): ByteArray {
    val output = ByteArrayOutputStream()
    val buffer = ByteArray(64 * 1024)
    var total = 0L
    while (true) {
        val count = read(buffer)
        if (count < 0) break
        total += count
        if (total > limit) throw IOException("Recording chunk exceeded $limit bytes")
        output.write(buffer, 0, count)
    }
    return output.toByteArray()
}
