/*
 * Holds a series' stable key, display name and optional poster URL.
 */
package com.welrolin.tv.data.db

data class SeriesPoster(
    val stableKey: String,
    val name: String,
    val posterUrl: String?,
)
