@file:JvmName("CaptureFailureMappingKt")

package com.welrolin.tv.data.recording

/** The catch-all reason shown instead of any raw failure text. */
const val GENERIC_CAPTURE_FAILURE_MESSAGE = "The stream could not be recorded"

/** Reasons starting with this prefix are passed through unchanged. */
private const val INVALID_SERVER_URL_PREFIX = "Invalid server URL"

/** The handwritten causes that flow unchanged into the user-facing text.
 * Everything else is genericized by [userFacingCaptureReason]. */
private val HANDWRITTEN_CAPTURE_REASONS = setOf(
    RECONNECT_EXHAUSTED_MESSAGE,
    STORAGE_REMOVED_MESSAGE,
    FAT32_MESSAGE,
    PLAYLIST_BODY_MESSAGE,
    UNSUPPORTED_ENCRYPTION_MESSAGE,
    "The USB storage you chose isn't available — reconnect it or switch to app storage in Settings",
    "This storage device doesn't support appending — recordings must go to app storage",
    "Storage full — the partial file is kept",
    "Cannot create the recordings folder",
    "This channel can't be recorded (unrecognized channel id)",
)

/**
 * Maps a raw capture failure reason to the text the user reads: known
 * handwritten reasons pass through, anything else becomes the generic message.
 */
fun userFacingCaptureReason(raw: String?): String = when {
    // A missing reason gets the generic message.
    raw == null -> GENERIC_CAPTURE_FAILURE_MESSAGE
    // The match is exact and case-sensitive. Any added detail, even trailing text, makes the
    // reason generic, so producers must use these strings unchanged.
    raw in HANDWRITTEN_CAPTURE_REASONS -> raw
    // A prefix match lets detail follow the prefix. For example, "Invalid server URL: no host" is
    // shown as is.
    raw.startsWith(INVALID_SERVER_URL_PREFIX) -> raw
    else -> GENERIC_CAPTURE_FAILURE_MESSAGE
}
