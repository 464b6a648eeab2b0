package com.welrolin.tv.data.recording

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import androidx.documentfile.provider.DocumentFile
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 500 MiB (500 × 1024 × 1024). When app storage has less free space than this, SinkWriter stops
 * the recording.
 */
const val APP_SINK_FLOOR_BYTES = 524288000L
const val CANNOT_CREATE_FOLDER_MESSAGE = "Cannot create the recordings folder"
const val DEAD_GRANT_MESSAGE =
    "The USB storage you chose isn't available \u2014 reconnect it or switch to app storage in Settings"
/**
 * 5 MiB (5 × 1024 × 1024) of writes between flushes.
 */
const val FLUSH_INTERVAL_BYTES = 5242880L
private const val NAME_MAX_CHARS = 60
const val NO_APPEND_MESSAGE =
    "This storage device doesn't support appending \u2014 recordings must go to app storage"
const val SPACE_CHECK_INTERVAL_MS = 30000L
const val STORAGE_FULL_MESSAGE = "Storage full \u2014 the partial file is kept"
const val SYNC_INTERVAL_MS = 30000L
const val TS_PACKET_BYTES = 188
const val UNKNOWN_BYTES = -1L

private val DISALLOWED = Regex("[^A-Za-z0-9 _-]")
private val WHITESPACE_RUN = Regex("\\s+")

/** Destination that recorded bytes are written to. */
interface RecordingSink : Closeable {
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

/** Keeps letters, digits, spaces, '_' and '-', collapses whitespace and caps the length. */
fun sanitizeFileName(name: String): String {
    // Disallowed characters become spaces rather than being dropped, so "News:24/7" becomes "News
    // 24 7" instead of "News247".
    val replaced = DISALLOWED.replace(name, " ")
    // The second trim is needed because the 60-char cut can end on a space.
    val cleaned = WHITESPACE_RUN.replace(replaced, " ").trim().take(NAME_MAX_CHARS).trim()
    // A name made only of disallowed characters becomes "recording".
    return cleaned.ifEmpty { "recording" }
}

fun recordingFileName(channelName: String, atMs: Long, extension: String): String {
    // Locale.US keeps the 12-digit stamp in ASCII digits. It has minute resolution, so two
    // recordings of one channel started in the same minute get the same name.
    val stamp = SimpleDateFormat("yyyyMMddHHmm", Locale.US).format(Date(atMs))
    return sanitizeFileName(channelName) + "_" + stamp + "." + extension
}

/**
 * Opens a sink for [fileName]: in app storage when [treeUri] is null, otherwise as a new document
 * under the SAF tree, opened in append mode.
 */
fun openRecordingSink(
    context: Context,
    treeUri: String?,
    fileName: String,
    mimeType: String,
): RecordingSink {
    if (treeUri == null) {
        // getExternalFilesDir returns null when shared storage is unavailable, so internal storage
        // is used instead.
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES) ?: context.filesDir
        // mkdirs returns false for an existing directory, so existence is checked first.
        if (!dir.exists() && !dir.mkdirs()) {
            throw IOException(CANNOT_CREATE_FOLDER_MESSAGE)
        }
        return AppStorageSink(File(dir, fileName))
    }
    val tree = DocumentFile.fromTreeUri(context, Uri.parse(treeUri))
        ?: throw IOException(DEAD_GRANT_MESSAGE)
    if (!tree.canWrite()) {
        throw IOException(DEAD_GRANT_MESSAGE)
    }
    val document = tree.createFile(mimeType, fileName) ?: throw IOException(DEAD_GRANT_MESSAGE)
    val pfd = try {
        // "wa" asks for write-append. If the provider refuses, the document just created is
        // deleted so no empty file is left behind.
        context.contentResolver.openFileDescriptor(document.uri, "wa")
    } catch (_: Exception) {
        document.delete()
        throw IOException(NO_APPEND_MESSAGE)
    }
    if (pfd == null) {
        document.delete()
        throw IOException(NO_APPEND_MESSAGE)
    }
    return SafTreeSink(pfd, document.uri.toString())
}

/** Available bytes reported by the SAF root holding [treeUri], or [UNKNOWN_BYTES]. */
fun safAvailableBytes(context: Context, treeUri: Uri): Long = try {
    // Any failure here, including a null tree id from !!, yields UNKNOWN_BYTES. The root id is the
    // part of the document id before ':'.
    val treeDocumentId = DocumentsContract.getTreeDocumentId(treeUri)!!
    val rootId = treeDocumentId.substringBefore(':')
    val rootUri = DocumentsContract.buildRootUri(treeUri.authority, rootId)
    // A missing row or a null available_bytes value also counts as unknown.
    context.contentResolver.query(rootUri, arrayOf("available_bytes"), null, null, null)
        ?.use { cursor ->
            if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getLong(0) else UNKNOWN_BYTES
        }
        ?: UNKNOWN_BYTES
} catch (_: Exception) {
    UNKNOWN_BYTES
}
