package com.welrolin.tv.player

/** LIVE streams reconnect on end or error and start at the live edge; VOD items resume, finish and can fail for good. */
enum class PlaybackMode { LIVE, VOD }
