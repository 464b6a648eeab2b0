package com.welrolin.tv.data.recording

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream

internal const val MAX_PLAYLIST_BYTES = 4L * 1024 * 1024
internal const val MAX_SEGMENT_BYTES = 32L * 1024 * 1024
internal const val DEFAULT_TARGET_DURATION_MS = 6_000L
internal const val MAX_VARIANT_BANDWIDTH = 8_000_000L

/**
 * A single variant tag anywhere marks the text as a master playlist, even if media tags are also
 * present.
 */
fun isMasterPlaylist(text: String): Boolean =
    text.lineSequence().any { it.trimStart().startsWith("#EXT-X-STREAM-INF") }

/**
 * Splits on commas outside double quotes, so CODECS="a,b" stays whole. Later duplicate keys
 * overwrite earlier ones.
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
        // Quotes come off only after splitting. A bare item without '=' maps to an empty value.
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
 * A URI line becomes a variant only directly after a stream-info tag. A missing or non-numeric
 * BANDWIDTH counts as 0, and stray URIs are skipped.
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
 * Picks the highest bandwidth within the cap. If none fit, it falls back to the lowest overall.
 * Returns null only for an empty list.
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
 * Map and key tags apply to the whole result, and the last one seen wins.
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
                // Seconds become milliseconds, e.g. "4.5" gives 4500. Unparsable values fall back
                // to 6 seconds.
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
                // Sequence is the playlist's media sequence plus position, e.g. 100, 101, 102.
                segments +=
                    HlsSegment(
                        uri = line,
                        sequence = mediaSequence + segments.size,
                        discontinuity = discontinuity,
                    )
                // A discontinuity tag marks only the next segment.
                discontinuity = false
            }
        }
    }
    return HlsMediaPlaylist(targetDuration, mediaSequence, mapUri, key, segments, endList)
}

/**
 * A matching URI takes priority over the sequence number. Returns all segments when neither is
 * known or matched.
 */
fun segmentsAfter(
    playlist: HlsMediaPlaylist,
    lastSequence: Long?,
    lastUri: String?,
): List<HlsSegment> {
    if (lastSequence == null && lastUri == null) return playlist.segments

    val uriIndex = playlist.segments.indexOfFirst { it.uri == lastUri }
    if (uriIndex >= 0) return playlist.segments.drop(uriIndex + 1)

    if (lastSequence == null) return playlist.segments
    val playlistLastSequence = playlist.segments.maxOfOrNull { it.sequence }
    if (playlistLastSequence != null && playlistLastSequence < lastSequence) {
        // Sequence numbers went backwards, so every segment is treated as new.
        return playlist.segments
    }

    return playlist.segments.filter { it.sequence > lastSequence }
}

fun ivFor(key: HlsKey, sequence: Long): ByteArray {
    val output = ByteArray(16)
    if (key.iv != null) {
        // Short IVs are left-padded with zeros, long ones keep their last 32 hex digits, and
        // non-hex characters read as 0.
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
        // For example, sequence 258 sets byte 14 to 0x01 and byte 15 to 0x02.
        for (index in 15 downTo 8) {
            output[index] = (value and 0xFF).toByte()
            value = value ushr 8
        }
    }
    return output
}

/**
 * Reads to end of stream. Exactly limit bytes is allowed; one byte more throws before it is
 * stored.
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
