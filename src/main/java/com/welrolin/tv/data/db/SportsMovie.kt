/*
 * Carries a movie's key, name, optional poster, category key and adult flag.
 */
package com.welrolin.tv.data.db

data class SportsMovie(
    val stableKey: String,
    val name: String,
    val posterUrl: String?,
    val categoryKey: String,
    val isAdult: Boolean,
)
