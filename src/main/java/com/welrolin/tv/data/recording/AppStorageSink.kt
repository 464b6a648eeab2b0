package com.welrolin.tv.data.recording

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * The [RecordingSink] for app storage: bytes are appended to [file].
 * Usable space is reported best-effort via [File.getUsableSpace].
 */
internal class AppStorageSink(private val file: File) : RecordingSink {
    /**
     * Append mode keeps any bytes already in the file, and every write lands after them.
     */
    private val stream = FileOutputStream(file, /* append = */ true)

    override val target: String = file.absolutePath
    override val isAppSink = true

    override fun write(buffer: ByteArray, offset: Int, count: Int) {
        stream.write(buffer, offset, count)
    }

    override fun flush() = stream.flush()

    override fun sync() {
        stream.flush()
        // Forces the written bytes down to the storage device, not just handed to the OS.
        stream.fd.sync()
    }

    /** Cuts the file back to [bytes] bytes. */
    override fun truncateTo(bytes: Long): Boolean {
        stream.flush()
        // A size at or above the current length leaves the file unchanged.
        stream.channel.truncate(bytes)
        return true
    }

    override fun usableBytesOrUnknown(): Long = file.usableSpace

    override fun close() {
        try {
            // Make sure every written byte reaches storage before closing.
            sync()
        } catch (_: IOException) {
            // best-effort: a failed sync doesn't stop the close.
        } finally {
            // Runs even when sync throws, so the stream is always closed.
            stream.close()
        }
    }
}
