package com.welrolin.tv.data.xtream

/**
 * Only seriesId and name are required; every other field may be null.
 */
data class XtreamSeries(
    val seriesId: Int,
    val name: String,
    val cover: String?,
    val categoryId: String?,
    val plot: String?,
    val rating: String?,
    val year: Int?,
    val lastModifiedSec: Long?,
)
