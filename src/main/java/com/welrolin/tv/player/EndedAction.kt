package com.welrolin.tv.player

/** What STATE_ENDED means for a [PlaybackMode]: the item is done, or the feed dropped and reconnects. */
enum class EndedAction { FINISH, RETRY }
