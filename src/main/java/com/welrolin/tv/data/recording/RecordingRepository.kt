package com.welrolin.tv.data.recording

import com.welrolin.tv.data.db.ChannelEntity
import com.welrolin.tv.data.db.ProfileEntity
import com.welrolin.tv.data.db.ProfileType
import com.welrolin.tv.data.db.ScheduledRecordingEntity
import com.welrolin.tv.data.xtream.StreamFormat
import com.welrolin.tv.data.xtream.XtreamClient
import com.welrolin.tv.data.xtream.XtreamCreds
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * One minute; a shorter clamped duration is refused.
 */
const val MIN_USEFUL_RECORDING_MS = 60_000L
/** Extra free space kept on the app-private volume. */
const val RESERVE_BYTES = 500L * 1024 * 1024

const val FAT32_MAX_BYTES = 4L * 1024 * 1024 * 1024

/**
 * 1,000 bytes per ms is 8,000,000 bits per second, so one hour estimates 3.6e9 bytes and about
 * 71.6 minutes reaches FAT32_MAX_BYTES.
 */
const val BYTES_PER_MS_ESTIMATE = 1_000L // about 8 Mbps

const val DB_PROGRESS_INTERVAL_MS = 60_000L
const val CAPTURE_DRAIN_TIMEOUT_MS = 5_000L
/**
 * Floor on the space check, applied even to very short recordings.
 */
const val MIN_USABLE_BYTES = 2L * 1024 * 1024 * 1024

/**
 * 24 hours; FGS_BUDGET_FLOOR_MS is 10 minutes of budget left unspent.
 */
const val FGS_WINDOW_MS = 86_400_000L
const val FGS_BUDGET_FLOOR_MS = 600_000L

const val SINK_SAF = "SAF"
const val SINK_APP = "APP"

const val NOT_ENOUGH_SPACE_MESSAGE = "There isn't enough free space for a recording this long — free some space or record something shorter"
const val CHANNEL_GONE_MESSAGE = "Channel no longer in playlist"
const val SCHEDULE_GONE_MESSAGE = "That scheduled recording is no longer in the list"
const val PROFILE_DELETED_MESSAGE = "Profile deleted"
const val ALREADY_RUNNING_MESSAGE = "A recording is already running"
const val ALREADY_FINISHED_MESSAGE = "That programme has already finished"
const val ALREADY_SCHEDULED_MESSAGE = "That programme is already scheduled to record"
const val ALARMS_PERMISSION_MESSAGE =
    "Scheduled recordings need the Alarms permission — turn it on in Settings"
const val BUDGET_WARNING_MESSAGE =
    "These schedules may exceed Android's 6-hour daily background recording limit"
const val CAPTURE_ABORTED_REASON = "Recording ended unexpectedly — the partial file is kept"
const val WINDOW_PASSED_MESSAGE = "Missed — the programme had already finished"
const val UNRECOGNIZED_ID_MESSAGE = "This channel can't be recorded (unrecognized channel id)"

private const val TAG = "RecordingRepository"

/**
 * The decision function behind [schedule]'s warning: sums the durations of the pending
 * schedules that start between now and `now + 24h` and warns when that total exceeds
 * [remainingBudgetMs].
 */
fun pendingBudgetWarning(
    schedules: List<ScheduledRecordingEntity>,
    nowMs: Long,
    remainingBudgetMs: Long,
): Boolean {
    // Both ends are inclusive, and a long schedule starting after windowEnd adds nothing.
    val windowEnd = nowMs + FGS_WINDOW_MS
    val totalMs = schedules
        .filter { it.status == "PENDING" && it.startMs in nowMs..windowEnd }
        .sumOf { (it.endMs - it.startMs).coerceAtLeast(0) }
    return totalMs > remainingBudgetMs
}

/**
 * Recordable URL for a channel + profile, or null when the id can't be parsed.
 * For Xtream the URL is rebuilt from the stream id in the channel's stable key.
 */
fun recordingUrlFor(
    profile: ProfileEntity,
    channel: ChannelEntity,
    xtream: XtreamClient,
): String? {
    // Non-Xtream profiles record the stored stream URL as is.
    if (profile.type != ProfileType.XTREAM) return channel.streamUrl
    // Takes the text after the first ':'; with no ':' the whole key is parsed.
    val streamId = channel.stableKey.substringAfter(':').toIntOrNull() ?: return null
    return xtream.liveStreamUrl(
        XtreamCreds(
            server = XtreamClient.normalizeServer(profile.source),
            username = profile.username.orEmpty(),
            password = profile.password.orEmpty(),
        ),
        streamId,
        StreamFormat.TS,
    )
}

/** Clamp the requested duration to what the budget allows; negative means insufficient. */
fun clampToBudget(requestedMs: Long, remainingBudgetMs: Long, maxRecordingMs: Long): Long =
    minOf(requestedMs, maxRecordingMs, remainingBudgetMs - FGS_BUDGET_FLOOR_MS)

/** Whether remaining background-recording budget is too low to start at all. */
fun budgetExhausted(remainingBudgetMs: Long): Boolean = remainingBudgetMs < FGS_BUDGET_FLOOR_MS

/** Whether the budget clamp would yield less than one useful minute. */
fun clampTooShortToStart(clampedMs: Long): Boolean = clampedMs < MIN_USEFUL_RECORDING_MS

/** Whether an estimated output size exceeds FAT32's max file size. */
fun exceedsFat32(durationMs: Long): Boolean = durationMs * BYTES_PER_MS_ESTIMATE > FAT32_MAX_BYTES

/** Whether the usable bytes on this target leave enough room for [durationMs] of output. */
fun hasSpaceFor(usableBytes: Long, durationMs: Long, isAppSink: Boolean): Boolean {
    // The reserve applies only to the app-private volume.
    val reserve = if (isAppSink) RESERVE_BYTES else 0L
    // 10 min is 600,000,000 bytes, below the 2 GiB floor, so an app sink needs 2,147,483,648 +
    // 524,288,000 = 2,671,771,648 bytes.
    val needed = maxOf(MIN_USABLE_BYTES, durationMs * BYTES_PER_MS_ESTIMATE) + reserve
    return usableBytes >= needed
}

/** Message blaming the 6-hour budget, naming when the current window lifts. */
fun budgetExhaustedMessage(windowStartMs: Long): String {
    // Formatted in the device's default time zone; Locale.US fixes the AM/PM text.
    val liftTime = SimpleDateFormat("h:mm a", Locale.US).format(Date(windowStartMs + FGS_WINDOW_MS))
    return "Android's 6-hour daily background limit is used up — try again after $liftTime"
}
