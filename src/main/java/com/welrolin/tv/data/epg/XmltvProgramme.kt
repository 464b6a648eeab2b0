package com.welrolin.tv.data.epg

/** One `<programme>` entry from an XMLTV guide, times in epoch millis UTC. */
data class XmltvProgramme(
    val channelId: String,
    val startMs: Long,
    val endMs: Long,
    val title: String,
    val description: String?,
)
