package com.welrolin.tv.data.recording

import java.io.IOException

/**
 * Stateful write helper around a [RecordingSink]: tracks bytes written, flushes/syncs on byte and
 * time cadences, and enforces the app-sink free-space floor (checked on a slower cadence).
 */
class SinkWriter(
    private val sink: RecordingSink,
    private val nowMs: () -> Long = System::currentTimeMillis,
) {
    var bytesWritten = 0L
        private set
    private var bytesSinceFlush = 0L
    /**
     * Both clocks start at construction, so the first sync and space check come 30 s after
     * creation.
     */
    private var lastSyncAtMs = nowMs()
    private var lastSpaceCheckAtMs = nowMs()

    /** Writes [count] bytes from [buffer], then runs due flush/sync/space-check cadences. */
    @Throws(IOException::class)
    fun write(buffer: ByteArray, count: Int) {
        sink.write(buffer, 0, count)
        bytesWritten += count
        bytesSinceFlush += count
        if (bytesSinceFlush >= FLUSH_INTERVAL_BYTES) {
            sink.flush()
            bytesSinceFlush = 0L
        }
        val now = nowMs()
        if (now - lastSyncAtMs >= SYNC_INTERVAL_MS) {
            sink.sync()
            lastSyncAtMs = now
        }
        if (now - lastSpaceCheckAtMs >= SPACE_CHECK_INTERVAL_MS) {
            // The time is stamped before the check, so the next check comes a full interval later
            // even after a throw.
            lastSpaceCheckAtMs = now
            val usable = sink.usableBytesOrUnknown()
            // The floor applies only to app storage, and only when the free space is known.
            if (sink.isAppSink && usable != UNKNOWN_BYTES && usable < APP_SINK_FLOOR_BYTES) {
                // Thrown after the bytes are written and counted, so they stay in the file.
                throw StorageFullException()
            }
        }
    }

    /** Truncates the sink to a 188-byte TS packet boundary; no-op where truncation is unsupported. */
    @Throws(IOException::class)
    fun alignToTsPacket() {
        // With 1000 bytes written, 1000 % 188 = 60, so the file is cut back to 940.
        val aligned = bytesWritten - bytesWritten % TS_PACKET_BYTES
        if (aligned == bytesWritten) return
        sink.flush()
        // bytesWritten shrinks only when the truncate actually succeeded.
        if (sink.truncateTo(aligned)) bytesWritten = aligned
        bytesSinceFlush = 0L
    }
}
