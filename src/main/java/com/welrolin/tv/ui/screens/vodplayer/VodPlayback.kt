package com.welrolin.tv.ui.screens.vodplayer

import android.net.Uri
import com.welrolin.tv.data.db.RecentEntity
import com.welrolin.tv.data.recording.SINK_SAF
import com.welrolin.tv.ui.screens.movies.MovieDisplay
import java.io.File

/** The recording id in a recents key "rec:<id>" (as Home and Settings build it), or null. */
internal fun recordingIdFrom(itemKey: String): Long? = itemKey.removePrefix("rec:").takeIf { it != itemKey }?.toLongOrNull()

/** The saved position when it is worth resuming (the rule of the Movie detail's "Resume from"), else 0. */
internal fun resumeStartPositionMs(posMs: Long, durMs: Long): Long =
    if (MovieDisplay.resumeLabel(posMs, durMs) != null) posMs else 0L

/** The recents row written when the player opens; it keeps the saved [posMs]/[durMs]. */
internal fun openingRecentRow(
    profileId: Long, itemType: String, itemKey: String, title: String,
    posterUrl: String?, posMs: Long, durMs: Long, nowMs: Long,
): RecentEntity = RecentEntity(profileId, itemType, itemKey, title, posterUrl, nowMs, posMs, durMs)

/** Whether a recording's file is still there: a file in app storage, or a SAF document. */
internal fun recordingTargetPresent(sink: String, target: String, isSafTargetPresent: (String) -> Boolean): Boolean =
    if (sink == SINK_SAF) isSafTargetPresent(target) else File(target).exists()

/** What the player opens for a recording: a file URI in app storage, the document URI on SAF. */
internal fun recordingPlaybackUri(sink: String, target: String): String =
    if (sink == SINK_SAF) target else Uri.fromFile(File(target)).toString()

/** A seek that neither left buffering nor buffered onward within the watchdog's time hangs on a server without ranges. */
internal fun isRangelessSeek(leftBuffering: Boolean, bufferedAdvanced: Boolean, targetPositionMs: Long): Boolean =
    !leftBuffering && !bufferedAdvanced && targetPositionMs > 0L
