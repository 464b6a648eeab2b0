@file:JvmName("CaptureEngineKt")

package com.welrolin.tv.data.recording

/** User-facing capture failure reasons. */
internal const val PLAYLIST_BODY_MESSAGE = "This channel delivers a playlist, not a stream"
/**
 * These constants are listed in HANDWRITTEN_CAPTURE_REASONS, so they reach the user word for word.
 * Any new reason must be added there too, or it is shown as the generic message.
 */
internal const val RECONNECT_EXHAUSTED_MESSAGE =
    "The stream stopped and couldn't be resumed — the partial file is kept"
internal const val STORAGE_REMOVED_MESSAGE =
    "Storage removed — the partial file is kept where it was"
internal const val UNSUPPORTED_ENCRYPTION_MESSAGE =
    "This channel uses an encryption method we can't record"

/** The file size limit of FAT32-formatted USB storage as a user reason. */
internal const val FAT32_MESSAGE =
    "USB sticks formatted FAT32 can't hold more than about an hour of HD video — " +
        "record to app storage or shorten the recording"
