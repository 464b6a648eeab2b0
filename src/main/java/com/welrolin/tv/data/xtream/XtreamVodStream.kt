/*
 * Immutable catalog entry where streamId, name and isAdult are required and the other seven fields
 * are nullable.
 */
package com.welrolin.tv.data.xtream

data class XtreamVodStream(
    val streamId: Int,
    val name: String,
    val iconUrl: String?,
    val categoryId: String?,
    val containerExtension: String?,
    val rating: String?,
    val year: Int?,
    val addedAtMs: Long?,
    val plot: String?,
    val isAdult: Boolean,
)
