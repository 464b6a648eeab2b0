package com.welrolin.tv.data.m3u

/** A parsed M3U playlist: its channels in playlist order and the guide URL its header names. */
data class ParsedPlaylist(
    val channels: List<M3uChannel>,
    val epgUrl: String?,
)

/** One `#EXTINF` entry and the stream URL that follows it. */
data class M3uChannel(
    val group: String?,
    val name: String,
    val tvgId: String?,
    val logoUrl: String?,
    val streamUrl: String,
)
