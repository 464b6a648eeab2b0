/*
 * Immutable detail record; all six fields are nullable and may be absent.
 */
package com.welrolin.tv.data.xtream

data class XtreamVodInfo(
    val plot: String?,
    val year: Int?,
    val rating: String?,
    val durationSecs: Int?,
    val posterUrl: String?,
    val containerExtension: String?,
)
