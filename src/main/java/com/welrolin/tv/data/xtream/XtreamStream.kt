/*
 * Immutable stream entry; only streamId and name are non-null.
 */
package com.welrolin.tv.data.xtream

data class XtreamStream(
    val streamId: Int,
    val num: Int?,
    val name: String,
    val iconUrl: String?,
    val epgChannelId: String?,
    val categoryId: String?,
)
