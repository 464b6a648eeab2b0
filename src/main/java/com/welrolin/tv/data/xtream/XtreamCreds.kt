package com.welrolin.tv.data.xtream

/** An Xtream account: the normalized server base URL and the login. */
data class XtreamCreds(
    val server: String,
    val username: String,
    val password: String,
)
