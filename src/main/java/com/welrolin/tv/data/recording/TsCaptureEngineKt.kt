@file:JvmName("TsCaptureEngineKt")

package com.welrolin.tv.data.recording

import java.io.InputStream
import kotlin.text.Charsets

/** How much we copy before checking the stop flag. Larger = fewer syscalls; smaller = faster response to the STOP button. */
internal const val COPY_BUFFER_BYTES = 64 * 1024

/** How many leading bytes are read to tell a playlist from a stream. */
internal const val SNIFF_BYTES = 16

/** Minimum bytes an attempt must deliver before the reconnect budget resets. */
internal const val RECONNECT_MIN_BYTES = 1L shl 20

/** Minimum duration an attempt must last before the reconnect budget resets. */
internal const val RECONNECT_MIN_ELAPSED_MS = 10_000L

/**
 * These are the 7 ASCII bytes compared after the optional BOM. 3 + 7 = 10 fits within SNIFF_BYTES
 * (16).
 */
private val EXTM3U_MAGIC = "#EXTM3U".toByteArray(Charsets.US_ASCII)

/**
 * Reads up to [into].size bytes, looping because a single read() may return
 * fewer bytes than were asked for. Returns the bytes actually read, 0 only at
 * immediate EOF.
 */
internal fun InputStream.readUpTo(into: ByteArray): Int {
    var filled = 0
    while (filled < into.size) {
        // The offset makes each partial read append after the bytes already filled.
        val read = read(into, filled, into.size - filled)
        if (read < 0) break
        filled += read
    }
    return filled
}

/** True when the sniffed head is an M3U playlist (optionally behind a UTF-8 BOM), not an MPEG-TS stream. */
internal fun looksLikePlaylist(head: ByteArray, length: Int): Boolean {
    // The UTF-8 byte order mark is EF BB BF. When present, the magic comparison starts at index 3.
    val bom = when {
        length >= 3 && head[0] == 0xEF.toByte() &&
            head[1] == 0xBB.toByte() && head[2] == 0xBF.toByte() -> 3
        else -> 0
    }
    // A head that is too short, such as 5 bytes, is treated as a stream rather than a playlist.
    if (length - bom < EXTM3U_MAGIC.size) return false
    for (i in EXTM3U_MAGIC.indices) {
        if (head[bom + i] != EXTM3U_MAGIC[i]) return false
    }
    return true
}

/**
 * True when the failure is the filesystem's file-size limit: an EFBIG errno
 * anywhere in the cause chain, or the errno's name or the kernel phrasing in a
 * message.
 */
internal fun isFileTooLargeError(throwable: Throwable): Boolean {
    // EFBIG may sit on a wrapped cause rather than on the top-level exception, so the whole chain
    // is walked.
    var current: Throwable? = throwable
    while (current != null) {
        if (current is android.system.ErrnoException &&
            current.errno == android.system.OsConstants.EFBIG
        ) {
            return true
        }
        val message: String? = current.message
        // "EFBIG" is matched case-sensitively, while the kernel phrase is matched ignoring case.
        if (message != null &&
            ("EFBIG" in message || message.contains("File too large", ignoreCase = true))
        ) {
            return true
        }
        current = current.cause
    }
    return false
}

/** True when the attempt lasted at least [RECONNECT_MIN_ELAPSED_MS] AND delivered at least
 *  [RECONNECT_MIN_BYTES]; either alone resets nothing. */
internal fun shouldResetReconnectBudget(elapsedMs: Long, bytesSinceReconnect: Long): Boolean =
    elapsedMs >= RECONNECT_MIN_ELAPSED_MS && bytesSinceReconnect >= RECONNECT_MIN_BYTES
