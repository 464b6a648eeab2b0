package com.welrolin.tv.data.recording

/**
 * What an engine needs to run one recording: which channel, where the bytes
 * go, and how to get the source URL.
 */
data class CaptureRequest(
    val channelName: String,
    val startedAtMs: Long,
    /** The URL the capture starts from. */
    val url: String,
    /** Produces a fresh source URL. */
    val rebuildUrl: () -> String,
    /** Opens the recording's sink. */
    val openSink: SinkOpener,
)
