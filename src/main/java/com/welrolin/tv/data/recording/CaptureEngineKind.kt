package com.welrolin.tv.data.recording

/** The two wire shapes the capture path understands. */
enum class CaptureEngineKind {
    /** Raw transport stream and anything without a playlist path. */
    TS,

    /** A playlist-shaped (`.m3u8`) URL. */
    HLS,
}
