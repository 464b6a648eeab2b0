package com.welrolin.tv.data.xtream

/** Container of live Xtream streams: MPEG-TS (`.ts`) or HLS (`.m3u8`). */
enum class StreamFormat {
    TS,
    HLS;

    companion object {
        val DEFAULT = TS
    }
}
