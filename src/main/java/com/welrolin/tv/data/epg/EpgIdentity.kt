package com.welrolin.tv.data.epg

/**
 * Case-insensitive, whitespace-trimmed canonical form of an EPG/channel id.
 * Returns null when the input is null, blank, or whitespace-only.
 */
fun canonicalEpgId(raw: String?): String? {
    val trimmed = raw?.trim() ?: return null
    // Trim before lowercasing; e.g. "  BBC.One " becomes "bbc.one".
    val lower = trimmed.lowercase()
    return if (lower.isEmpty()) null else lower
}
