package com.welrolin.tv.data.epg

/**
 * Counters from one [XmltvParser.parse] run.
 *
 * [derivationDropped] counts stop-less programmes that never got an end time,
 * either because no later programme followed on the same channel or because
 * the next one did not start later. These programmes are never reported
 * through the callback.
 */
data class XmltvParseStats(
    val programmes: Int,
    val skipped: Int,
    val derivationDropped: Int = 0,
)
