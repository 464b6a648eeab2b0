package com.welrolin.tv.data.db

/** A movie projection: stable key, name and poster URL. */
data class MoviePoster(val stableKey: String, val name: String, val posterUrl: String?)
