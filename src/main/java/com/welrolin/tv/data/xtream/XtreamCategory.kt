package com.welrolin.tv.data.xtream

/** A live, movie or series category of an Xtream panel. */
data class XtreamCategory(
    val id: String,
    val name: String,
)
