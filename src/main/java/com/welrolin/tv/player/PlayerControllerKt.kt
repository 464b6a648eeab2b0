@file:JvmName("PlayerControllerKt")

package com.welrolin.tv.player

import androidx.media3.common.PlaybackException
import androidx.media3.datasource.HttpDataSource

/** User-facing message for permanent unsupported/decoder failures — no retries. */
const val FATAL_UNSUPPORTED_MESSAGE =
    "This device can't decode this file's audio or video (common with MKV/EAC3 on low-cost boxes)"

/** User-facing message for permanent not-found/forbidden failures — no retries. */
const val FATAL_NOT_FOUND_MESSAGE =
    "The server couldn't find this file — the provider may list it with the wrong format"

/**
 * Exhaustive over PlaybackMode, so a new mode will not compile until it is given an action.
 */
fun onEndedAction(mode: PlaybackMode): EndedAction = when (mode) {
    PlaybackMode.LIVE -> EndedAction.RETRY
    PlaybackMode.VOD -> EndedAction.FINISH
}

/**
 * Pure error classifier: unsupported decoders and a not-found/forbidden HTTP status
 * fail permanently; everything else retries. [httpStatus] is the unwrapped
 * [androidx.media3.datasource.HttpDataSource.InvalidResponseCodeException] response code, if any.
 */
fun classifyErrorCode(mode: PlaybackMode, errorCode: Int, httpStatus: Int?): ErrorAction {
    // In LIVE the only permanent failure is the controller's opt-in fail-fast check.
    if (mode == PlaybackMode.LIVE) return ErrorAction.RETRY // live always retries
    return when (errorCode) {
        // Decoder init/decoding failures and unsupported formats: this device can't play it.
        PlaybackException.ERROR_CODE_DECODER_INIT_FAILED,
        PlaybackException.ERROR_CODE_DECODING_FAILED,
        PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED,
        -> ErrorAction.FATAL_UNSUPPORTED
        // HTTP 403/404: the URL is treated as permanently bad.
        PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS ->
            if (httpStatus == 403 || httpStatus == 404) ErrorAction.FATAL_NOT_FOUND else ErrorAction.RETRY
        else -> ErrorAction.RETRY
    }
}

/**
 * The HTTP status comes from the cause chain because the PlaybackException itself carries only the
 * generic bad-status code.
 */
fun classifyError(mode: PlaybackMode, error: PlaybackException): ErrorAction =
    classifyErrorCode(mode, error.errorCode, httpStatusOf(error))

/** Walks up to 8 levels of the cause chain for an HTTP response code. */
private fun httpStatusOf(error: PlaybackException): Int? {
    // The walk starts at the cause, since the PlaybackException is never the HTTP exception.
    var cause: Throwable? = error.cause
    var depth = 0
    // The depth limit of 8 ends the walk even on a self-referencing cause chain.
    while (cause != null && depth < 8) {
        if (cause is HttpDataSource.InvalidResponseCodeException) return cause.responseCode
        cause = cause.cause
        depth++
    }
    return null
}

/**
 * The position a retry/reconnect should start from. LIVE always resumes at the live edge. VOD
 * resumes at the current position — unless the server was detected rangeless, in which case the
 * session restarts from 0.
 */
fun resumePositionFor(mode: PlaybackMode, currentPositionMs: Long, rangeless: Boolean): Long =
    if (mode == PlaybackMode.LIVE || rangeless) 0L else currentPositionMs.coerceAtLeast(0L)

/**
 * Decoder-class errors that retrying cannot fix. Only controllers opting in via
 * [PlayerController.failFastOnDecoderErrors] fail permanently on these.
 */
fun isFailFastDecoderCode(errorCode: Int): Boolean = when (errorCode) {
    // ERROR_CODE_DECODING_FAILED is absent here, unlike in classifyErrorCode, so such failures on
    // fail-fast controllers still go through classifyError.
    PlaybackException.ERROR_CODE_DECODER_INIT_FAILED,
    PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED,
    PlaybackException.ERROR_CODE_DECODING_RESOURCES_RECLAIMED,
    -> true
    else -> false
}
