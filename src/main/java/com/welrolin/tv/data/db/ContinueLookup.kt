package com.welrolin.tv.data.db

/** Continue Watching → poster do cartaz. */
data class ContinueLookup(
    val stableKey: String,
    val name: String,
    val posterUrl: String?,
    val isAdult: Boolean,
)
