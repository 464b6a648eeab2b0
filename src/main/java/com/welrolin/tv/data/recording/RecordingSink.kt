package com.welrolin.tv.data.recording

import java.io.Closeable
import java.io.IOException

/** Destination that recorded bytes are written to. */
sealed interface RecordingSink : Closeable {
    /** Usable bytes of the target's volume, or -1 when it can't be read. */
    fun usableBytesOrUnknown(): Long
    /**
     * Writes count bytes of buffer, starting at offset.
     */
    @Throws(IOException::class)
    fun write(buffer: ByteArray, offset: Int, count: Int)
    /**
     * Pushes buffered bytes onward only; sync() is the durable commit.
     */
    @Throws(IOException::class)
    fun flush()
    /**
     * Truncate the underlying file to [bytes] bytes.
     * Returns true on success, false when truncate is unsupported by the underlying sink.
     */
    @Throws(IOException::class)
    fun truncateTo(bytes: Long): Boolean
    /** Durably commit everything written so far. */
    @Throws(IOException::class)
    fun sync()
    /**
     * For hasSpaceFor, true means the 500 MiB reserve is added to the size estimate.
     */
    val isAppSink: Boolean
    val target: String
}
