/*
 * Groups one media playlist's target duration, starting sequence, map, key, segments and
 * end-of-list flag.
 */
package com.welrolin.tv.data.recording

data class HlsMediaPlaylist(
val targetDurationMs: Long,
val mediaSequence: Long,
val mapUri: String?,
val key: HlsKey?,
val segments: List<HlsSegment>,
val endList: Boolean,
)
