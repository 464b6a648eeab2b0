package com.welrolin.tv.player

/** How a playback error is handled: through the retry ladder, or surfaced at once as a final error. */
enum class ErrorAction { RETRY, FATAL_UNSUPPORTED, FATAL_NOT_FOUND }
