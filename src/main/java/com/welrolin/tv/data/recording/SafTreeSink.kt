package com.welrolin.tv.data.recording

import android.os.ParcelFileDescriptor
import android.system.ErrnoException
import android.system.Os
import java.io.FileOutputStream
import java.io.IOException

/**
 * [RecordingSink] over a SAF tree document's writable descriptor. Truncation and volume stats go
 * through the descriptor and fall back to false / [UNKNOWN_BYTES] when the OS refuses.
 */
internal class SafTreeSink(
    private val pfd: ParcelFileDescriptor,
    override val target: String,
) : RecordingSink {
    override val isAppSink = false

    private val stream = FileOutputStream(pfd.fileDescriptor)

    @Throws(IOException::class)
    override fun write(buffer: ByteArray, offset: Int, count: Int) =
        stream.write(buffer, offset, count)

    @Throws(IOException::class)
    override fun flush() = stream.flush()

    @Throws(IOException::class)
    override fun sync() {
        stream.flush()
        pfd.fileDescriptor.sync()   // push the SAF provider's bytes to the real volume
    }

    @Throws(IOException::class)
    override fun truncateTo(bytes: Long): Boolean {
        stream.flush()
        return try {
            // Descriptors that can't be truncated report false, and the caller then keeps its byte
            // count. After a cut the next write lands at the new end, not after a gap of zeros.
            Os.ftruncate(pfd.fileDescriptor, bytes)
            stream.channel.position(bytes)
            true
        } catch (_: ErrnoException) {
            false
        }
    }

    override fun usableBytesOrUnknown(): Long {
        val stat = try {
            Os.fstatvfs(pfd.fileDescriptor)
        } catch (_: ErrnoException) {
            return UNKNOWN_BYTES
        }
        // Blocks free to unprivileged callers times fragment size: 1000 × 4096 gives 4,096,000
        // bytes.
        return stat.f_bavail * stat.f_frsize
    }

    @Throws(IOException::class)
    override fun close() {
        // A sync failure is swallowed so the descriptor is still released. The pfd is closed even
        // if closing the stream throws.
        try {
            sync()
        } catch (_: IOException) {
            // best-effort on the way out
        } finally {
            try {
                stream.close()
            } finally {
                pfd.close()
            }
        }
    }
}
