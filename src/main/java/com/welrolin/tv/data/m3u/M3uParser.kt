package com.welrolin.tv.data.m3u

/**
 * Parses an extended M3U playlist in one pass: `#EXTM3U url-tvg="…"` (or `x-tvg-url`) names the
 * guide, each `#EXTINF:-1 tvg-id="…" tvg-logo="…" group-title="…",Name` line describes the next
 * URL line. Other `#` lines are ignored, and an entry with no URL after it is dropped.
 */
object M3uParser {
    private val attribute = Regex("""([A-Za-z0-9_-]+)="([^"]*)"""")

    fun parse(lines: Sequence<String>): ParsedPlaylist {
        val channels = mutableListOf<M3uChannel>()
        var epgUrl: String? = null
        var pending: String? = null
        for (raw in lines) {
            val line = raw.trim()
            when {
                line.isEmpty() -> {}
                line.startsWith("#EXTM3U") -> if (epgUrl == null) {
                    val attrs = attributes(line)
                    epgUrl = attrs["url-tvg"] ?: attrs["x-tvg-url"]
                }
                line.startsWith("#EXTINF") -> pending = line
                line.startsWith("#") -> {}
                else -> pending?.let { info ->
                    channels += entry(info, line)
                    pending = null
                }
            }
        }
        return ParsedPlaylist(channels, epgUrl)
    }

    private fun entry(info: String, url: String): M3uChannel {
        // The name follows the first comma outside the quoted attribute values.
        var quoted = false
        val comma = info.indices.firstOrNull { i ->
            if (info[i] == '"') quoted = !quoted
            !quoted && info[i] == ','
        }
        val attrs = attributes(if (comma == null) info else info.substring(0, comma))
        val name = comma?.let { info.substring(it + 1).trim() }.orEmpty()
        return M3uChannel(
            group = attrs["group-title"],
            name = name.ifEmpty { attrs["tvg-name"] ?: url },
            tvgId = attrs["tvg-id"],
            logoUrl = attrs["tvg-logo"],
            streamUrl = url,
        )
    }

    /** The quoted attributes of a line; blank values count as absent. */
    private fun attributes(line: String): Map<String, String> =
        attribute.findAll(line).mapNotNull { m ->
            m.groupValues[2].trim().takeIf { it.isNotEmpty() }?.let { m.groupValues[1].lowercase() to it }
        }.toMap()
}
