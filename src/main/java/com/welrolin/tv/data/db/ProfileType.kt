package com.welrolin.tv.data.db

/**
 * Selects how [ProfileEntity.source] and the credentials are used.
 */
enum class ProfileType {
    /** Remote M3U/M3U8 playlist at a URL. */
    M3U_URL,
    /** Local M3U/M3U8 playlist file. */
    M3U_FILE,
    /** Xtream-Codes-style panel API. */
    XTREAM,
}
