/*
 * Wraps a stream so that every read and skip reports the number of bytes it actually returned to
 * one running total, which is checked against the cap after each call.
 */
package com.welrolin.tv.data.xtream

import java.io.FilterInputStream
import java.io.IOException
import java.io.InputStream

/** Counts the bytes read through it and throws once more than [maxBytes] have passed. */
internal class CountingInputStream(input: InputStream, private val maxBytes: Long) : FilterInputStream(input) {
    private var count = 0L

    /**
     * End of stream (-1) adds nothing.
     */
    override fun read(): Int = super.read().also { if (it >= 0) counted(1) }

    override fun read(b: ByteArray, off: Int, len: Int): Int = super.read(b, off, len).also { if (it > 0) counted(it.toLong()) }

    override fun skip(n: Long): Long = super.skip(n).also { counted(it) }

    private fun counted(n: Long) {
        count += n
        // Reaching exactly maxBytes passes; with a cap of 10, the eleventh byte throws.
        if (count > maxBytes) throw IOException("VOD catalogue too large for this device")
    }
}
