package com.welrolin.tv.data.recording

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.Log
import androidx.annotation.VisibleForTesting
import androidx.core.content.ContextCompat
import androidx.documentfile.provider.DocumentFile
import com.welrolin.tv.data.db.ChannelEntity
import com.welrolin.tv.data.db.ContentDao
import com.welrolin.tv.data.db.ProfileDao
import com.welrolin.tv.data.db.ProfileEntity
import com.welrolin.tv.data.db.ProfileType
import com.welrolin.tv.data.db.ProgrammeEntity
import com.welrolin.tv.data.db.RecordingDao
import com.welrolin.tv.data.db.RecordingEntity
import com.welrolin.tv.data.db.RecordingStatus
import com.welrolin.tv.data.db.ScheduledRecordingEntity
import com.welrolin.tv.data.prefs.AppPrefs
import com.welrolin.tv.data.repo.PipelineError
import com.welrolin.tv.data.xtream.StreamFormat
import com.welrolin.tv.data.xtream.XtreamClient
import com.welrolin.tv.data.xtream.XtreamCreds
import com.welrolin.tv.recording.CaptureOutcome
import com.welrolin.tv.recording.RecordScheduler
import com.welrolin.tv.recording.RecordingCoordinator
import com.welrolin.tv.recording.RecordingService
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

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

/**
 * Orchestrates recordings: immediate and scheduled starts, stops and the durable recording rows.
 *
 * Implements [RecordingCoordinator] through [startScheduled], [startExisting] and [requestStop].
 * DAO work runs on the IO dispatcher.
 */
@Singleton
class RecordingRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    internal val recordingDao: RecordingDao,
    private val contentDao: ContentDao,
    private val profileDao: ProfileDao,
    private val xtream: XtreamClient,
    internal val prefs: AppPrefs,
    internal val scheduler: RecordScheduler,
    private val tsEngine: TsCaptureEngine,
    private val hlsEngine: HlsCaptureEngine,
) : RecordingCoordinator {

    /**
     * These are only exposed as read-only StateFlows; all writes go through this class.
     */
    internal val _activeRecordingId = MutableStateFlow<Long?>(null)
    val activeRecordingId: StateFlow<Long?> = _activeRecordingId
    internal val _activeProgress = MutableStateFlow<RecordingProgress?>(null)
    val activeProgress: StateFlow<RecordingProgress?> = _activeProgress
    internal val _lastRecordingError = MutableStateFlow<PipelineError?>(null)
    val lastRecordingError: StateFlow<PipelineError?> = _lastRecordingError

    /**
     * Serializes every start decision so two concurrent callers can't both pass the
     * [RecordingDao.activeRecordingAny] guard. The lock covers only the pre-checks and the
     * row insert, never the capture itself.
     */
    private val startGuardMutex = Mutex()

    /** Requested capture duration per recording id, consumed by [startExisting]. */
    internal val requestedDurations = ConcurrentHashMap<Long, RequestedDuration>()

    /** Clock for [requestedDurations] eviction; replaceable for tests. */
    @VisibleForTesting
    internal var requestedDurationsNowMs: () -> Long = { System.currentTimeMillis() }

    /** Interval between durable mid-capture progress writes to the recording row;
     *  mutable so tests can shorten it. */
    internal var dbProgressIntervalMs: Long = DB_PROGRESS_INTERVAL_MS

    /** Usable bytes on the app-storage recording volume (the external Movies directory,
     *  else the internal files directory); replaceable for tests. */
    @VisibleForTesting
    internal var appSinkUsableBytes: () -> Long = {
        (context.getExternalFilesDir(Environment.DIRECTORY_MOVIES) ?: context.filesDir).usableSpace
    }

    /**
     * Stores [durationMs] against [recordingId] and evicts entries older than 5.5 hours.
     * Eviction piggybacks on writes rather than running a scheduled cleanup.
     */
    private fun putRequestedDuration(recordingId: Long, durationMs: Long) {
        val now = requestedDurationsNowMs()
        val iterator = requestedDurations.entries.iterator()
        while (iterator.hasNext()) {
            // Entries are evicted once they are more than 5.5 hours (19,800,000 ms) old; an entry
            // exactly 5.5 hours old is kept. Iterating a ConcurrentHashMap is weakly consistent,
            // so removing through the iterator never throws ConcurrentModificationException, even
            // while other threads write.
            if (now - iterator.next().value.recordedAtMs > 19_800_000L) {
                iterator.remove()
            }
        }
        requestedDurations[recordingId] = RequestedDuration(durationMs, now)
    }

    /** Recordings for [profileId]. */
    fun observeRecordings(profileId: Long): Flow<List<RecordingEntity>> =
        recordingDao.observeRecordings(profileId)

    /** Pending schedules for [profileId]. */
    fun observeSchedules(profileId: Long): Flow<List<ScheduledRecordingEntity>> =
        recordingDao.observePendingSchedules(profileId)

    /** The duration requested for [recordingId], or null when none is stored. */
    fun requestedDurationMs(recordingId: Long): Long? = requestedDurations[recordingId]?.durationMs

    /**
     * Preflights free space for [durationMs] at the resolved destination, writes a durable
     * RECORDING row with the resolved target label, and starts the recording service.
     */
    suspend fun startNow(
        profile: ProfileEntity,
        channel: ChannelEntity,
        durationMs: Long,
    ): RecordResult = withContext(Dispatchers.IO) {
        // This is declared outside the lock because the clamped value is needed after the lock is
        // released, for the map entry and the intent extra.
        var effectiveDurationMs = 0L
        // withLock releases the mutex in a finally block, so each return@withContext inside it
        // still unlocks. The block's value is the inserted row id.
        val id = startGuardMutex.withLock {
            // Guard first: never build a URL (Xtream creds) or open a recording while another
            // recording already runs.
            if (recordingDao.activeRecordingAny() != null) {
                return@withContext RecordResult.Rejected("A recording is already running")
            }
            // A null URL and an IOException both reject the start before any row is written.
            val url = try {
                recordingUrlFor(profile, channel, xtream)
            } catch (e: IOException) {
                Log.w("RecordingRepository", "record-now URL build failed", e)
                return@withContext RecordResult.Rejected(
                    raise(
                        profile.id,
                        userFacingCaptureReason(e.message ?: "This channel can't be recorded (unrecognized channel id)")
                    )
                )
            } ?: return@withContext RecordResult.Rejected(
                raise(profile.id, "This channel can't be recorded (unrecognized channel id)")
            )
            // On API 35+ the foreground service runs under a shared dataSync time budget:
            // reject up front when it's used up, otherwise clamp the duration to what remains.
            effectiveDurationMs = durationMs.coerceAtMost(RecordingService.MAX_RECORDING_MS)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                val remaining = prefs.remainingFgsBudgetMs()
                if (budgetExhausted(remaining)) {
                    return@withContext RecordResult.Rejected(
                        raise(
                            profile.id,
                            budgetExhaustedMessage(prefs.fgsWindowStartMs.first()),
                        )
                    )
                }
                effectiveDurationMs = clampToBudget(
                    effectiveDurationMs,
                    remaining,
                    RecordingService.MAX_RECORDING_MS,
                )
                if (clampTooShortToStart(effectiveDurationMs)) {
                    return@withContext RecordResult.Rejected(
                        raise(
                            profile.id,
                            budgetExhaustedMessage(prefs.fgsWindowStartMs.first()),
                        )
                    )
                }
            }

            // The tree URI is read once so that the preflight checks and the row's sink
            // describe the same destination; null means app storage.
            val treeUri = prefs.recordingTreeUri.first()
            preflightRejection(profile.id, treeUri, effectiveDurationMs)?.let {
                return@withContext RecordResult.Rejected(it)
            }

            // The row is inserted while the lock is held, so the next caller's activeRecordingAny
            // check already sees it.
            recordingDao.insertRecording(
                RecordingEntity(
                    profileId = profile.id,
                    channelStableKey = channel.stableKey,
                    channelName = channel.name,
                    title = channel.name,
                    status = "RECORDING",
                    sink = if (treeUri == null) SINK_APP else SINK_SAF,
                    startedAtMs = System.currentTimeMillis(),
                    target = "",
                )
            )
        }
        // The duration is stored before the service intent is sent, so startExisting can consume
        // it.
        putRequestedDuration(id, effectiveDurationMs)
        // A successful start clears any earlier error banner.
        _lastRecordingError.value = null
        ContextCompat.startForegroundService(
            context,
            Intent(context, RecordingService::class.java)
                .setAction("com.welrolin.tv.action.START_RECORD")
                .putExtra("com.welrolin.tv.extra.RECORDING_ID", id)
                .putExtra("com.welrolin.tv.extra.DURATION_MS", effectiveDurationMs)
        )
        RecordResult.Started(id)
    }

    suspend fun stop(recordingId: Long) {
        // Set the stop flag before dispatching the service stop.
        requestStop(recordingId)
        ContextCompat.startForegroundService(
            context,
            Intent(context, RecordingService::class.java)
                .setAction("com.welrolin.tv.action.STOP_RECORD")
                .putExtra("com.welrolin.tv.extra.RECORDING_ID", recordingId)
        )
    }

    /** Marks [recordingId] as stopped on request. */
    override fun requestStop(recordingId: Long) {
        // This holds a single id, so a later request overwrites an earlier one.
        stopRequestedForId = recordingId
    }

    /** Id of the recording most recently asked to stop. */
    @Volatile internal var stopRequestedForId: Long? = null

    /** Schedules a recording of [programme] on [channel]. */
    suspend fun schedule(
        profile: ProfileEntity,
        channel: ChannelEntity,
        programme: ProgrammeEntity,
    ): RecordResult = withContext(Dispatchers.IO) {
        scheduleRecording(programme, profile, channel)
    }

    /** Cancels a pending schedule's alarm and marks it CANCELLED. */
    suspend fun cancelSchedule(scheduleId: Long): Unit = withContext(Dispatchers.IO) {
        // This takes the same mutex as startScheduled, so a cancel can't interleave with the
        // PENDING re-check and the RUNNING transition.
        startGuardMutex.withLock {
            // An unknown schedule id is a no-op.
            val schedule = recordingDao.scheduleById(scheduleId) ?: return@withLock
            scheduler.cancel(schedule)
            // A user cancel isn't a failure, so it raises no error banner; the reason is cleared.
            recordingDao.setStatus(scheduleId, "CANCELLED", null)
        }
    }

    /**
     * Alarm-launched path: starts capturing the programme behind an armed schedule.
     * Re-validates profile and channel, caps the duration at programme end + 1 min, and
     * reports the new recording id via [onRecordingCreated] as soon as the row exists.
     * The pre-checks and the row insert run under [startGuardMutex]; the capture doesn't.
     */
    override suspend fun startScheduled(
        scheduleId: Long,
        onRecordingCreated: (Long) -> Unit,
    ): CaptureOutcome = withContext(Dispatchers.IO) {
        // This first read happens outside the lock and only supplies the row for Missed paths; the
        // status decision uses the re-read under the lock.
        val schedule = recordingDao.scheduleById(scheduleId)
            ?: return@withContext CaptureOutcome.Missed("That scheduled recording is no longer in the list")
        // These are lateinit because they are assigned inside the lock lambda. Every path that
        // doesn't assign them returns first.
        lateinit var profile: ProfileEntity
        lateinit var channel: ChannelEntity
        var durationMs = 0L
        val newRecordingId = startGuardMutex.withLock {
            if (recordingDao.activeRecordingAny() != null) {
                return@withContext missSchedule(schedule, "A recording is already running")
            }
            // Re-read under the lock: only proceed if the schedule is still PENDING.
            val current = recordingDao.scheduleById(scheduleId)
            // A missing or non-PENDING schedule returns Missed without writing a status, so a row
            // that was already cancelled or settled isn't overwritten with MISSED.
            if (current?.status != "PENDING") {
                return@withContext CaptureOutcome.Missed("That scheduled recording is no longer in the list")
            }
            // Re-validate: profile and channel could have been deleted.
            profile = profileDao.getById(schedule.profileId)
                ?: return@withContext missSchedule(schedule, "Channel no longer in playlist")
            channel = contentDao.channelByStableKey(schedule.profileId, schedule.channelStableKey)
                ?: return@withContext missSchedule(schedule, "Channel no longer in playlist")
            // Record until one minute past the programme's end, capped at 5.5 hours.
            val alarmStart = System.currentTimeMillis()
            // Example: with the programme ending 60 minutes after the alarm, this gives 61 minutes
            // (3,660,000 ms). A programme ending 7 hours away is capped at 5.5 hours. An alarm
            // firing more than a minute after the end gives zero or less.
            val cappedMs = (schedule.endMs + 60_000L - alarmStart)
                .coerceAtMost(RecordingService.MAX_RECORDING_MS)
            durationMs = cappedMs
            if (cappedMs <= 0L) {
                return@withContext missSchedule(schedule, "Missed — the programme had already finished")
            }
            // Clamp to the remaining foreground-service dataSync budget, or miss up front if
            // it's used up.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                val remaining = prefs.remainingFgsBudgetMs()
                if (budgetExhausted(remaining)) {
                    return@withContext missSchedule(
                        schedule,
                        budgetExhaustedMessage(prefs.fgsWindowStartMs.first()),
                    )
                }
                durationMs = clampToBudget(durationMs, remaining, RecordingService.MAX_RECORDING_MS)
                // A clamp too short to be worth starting counts as an exhausted budget.
                if (clampTooShortToStart(durationMs)) {
                    return@withContext missSchedule(
                        schedule,
                        budgetExhaustedMessage(prefs.fgsWindowStartMs.first()),
                    )
                }
            }
            // RUNNING is written while the lock is held. A second alarm for the same schedule then
            // fails the PENDING re-check instead of starting a duplicate capture.
            recordingDao.setStatus(scheduleId, "RUNNING", null)
            val treeUri = prefs.recordingTreeUri.first()
            val recordingId = recordingDao.insertRecording(
                RecordingEntity(
                    profileId = schedule.profileId,
                    channelStableKey = schedule.channelStableKey,
                    channelName = schedule.channelName,
                    title = schedule.title,
                    status = "RECORDING",
                    sink = if (treeUri == null) SINK_APP else SINK_SAF,
                    startedAtMs = alarmStart,
                    target = "",
                )
            )
            // Report the new row's id right away, before anything below can fail.
            onRecordingCreated(recordingId)
            recordingId
        }
        // The row is re-read so the capture gets the stored fields of the new recording rather
        // than the unsaved entity.
        val recording = recordingDao.recordingById(newRecordingId)
            ?: return@withContext missSchedule(
                schedule,
                "That scheduled recording is no longer in the list",
            )
        // If the capture throws (cancellation included), settle the schedule row before rethrowing.
        try {
            // The capture runs outside startGuardMutex, so a long capture never blocks other
            // starts or cancelSchedule. Competing starts still see the RECORDING row and are
            // rejected.
            val outcome = runCapture(recording, profile, channel, durationMs)
            when (outcome) {
                // Only a finished capture cancels the alarm here; a Missed outcome just records its
                // reason. A schedule cancelled while it ran stays CANCELLED.
                CaptureOutcome.Finished -> finishRunningSchedule(scheduleId)
                is CaptureOutcome.Missed -> recordingDao.setStatus(
                    scheduleId, "MISSED", outcome.reason
                )
            }
            outcome
        } catch (e: Throwable) {
            // NonCancellable is needed because this block also runs when the coroutine was
            // cancelled; without it the suspending DAO write would throw at once and the schedule
            // would stay RUNNING.
            withContext(NonCancellable) {
                recordingDao.setStatus(scheduleId, "MISSED", null)
            }
            throw e
        }
    }

    /**
     * Resumes capture for an existing RECORDING row, consuming its stored duration.
     * A row that is no longer RECORDING was already settled and is left alone.
     */
    override suspend fun startExisting(recordingId: Long): CaptureOutcome =
        withContext(Dispatchers.IO) {
            val recording = recordingDao.recordingById(recordingId)
                ?: return@withContext CaptureOutcome.Missed(
                    "That scheduled recording is no longer in the list",
                )
            // A row that is no longer RECORDING was already settled and is left unchanged.
            if (recording.status != "RECORDING") {
                return@withContext CaptureOutcome.Missed(
                    "That scheduled recording is no longer in the list",
                )
            }
            val profile = profileDao.getById(recording.profileId)
                ?: return@withContext failRecording(recording, "Channel no longer in playlist")
            val channel = contentDao.channelByStableKey(
                recording.profileId, recording.channelStableKey
            ) ?: return@withContext failRecording(recording, "Channel no longer in playlist")
            // Without a stored duration, fall back to the 5.5-hour cap.
            val durationMs =
                requestedDurations.remove(recordingId)?.durationMs ?: RecordingService.MAX_RECORDING_MS
            runCapture(recording, profile, channel, durationMs)
        }

    /** Cancels the armed alarms of [profileId]'s schedules, ahead of deleting the profile. */
    suspend fun cancelAlarmsForProfileDeletion(profileId: Long) = withContext(Dispatchers.IO) {
        for (schedule in recordingDao.armedSchedulesForProfile(profileId)) {
            scheduler.cancel(schedule)
        }
    }

    /**
     * Stops and settles the active recording if it belongs to [profileId], ahead of deleting
     * the profile; a recording on another profile keeps running. The wait for the capture to
     * stop is bounded at 5 seconds, and the row is finalized INTERRUPTED either way.
     */
    suspend fun stopForProfileDeletion(profileId: Long) = withContext(Dispatchers.IO) {
        val active = recordingDao.activeRecordingAny() ?: return@withContext
        if (active.profileId != profileId) return@withContext
        requestStop(active.id)
        // This waits until the active id moves off this recording. On timeout it yields null
        // rather than throwing, so finalization below still runs.
        withTimeoutOrNull(CAPTURE_DRAIN_TIMEOUT_MS) { awaitRecordingStopped(active) }
        // Finalize even after a timeout so no stale RECORDING row is left behind.
        finalize(
            id = active.id, startedAtMs = active.startedAtMs,
            status = RecordingStatus.INTERRUPTED, target = active.target,
            bytesWritten = 0L, failureReason = "Profile deleted",
        )
        // compareAndSet only clears the id if it still points at this recording, so a recording
        // started in the meantime isn't wiped.
        _activeRecordingId.compareAndSet(active.id, null)
        if (_activeProgress.value?.recordingId == active.id) _activeProgress.value = null
    }

    /** Runs the capture for [row] and returns its outcome. */
    private suspend fun runCapture(
        row: RecordingEntity,
        profile: ProfileEntity,
        channel: ChannelEntity,
        durationMs: Long,
    ): CaptureOutcome {
        // Scope tied to this call, so cancelling it tears down the in-flight capture.
        return coroutineScope { captureRecording(profile, channel, this@RecordingRepository, row, durationMs) }
    }

    /**
     * Runs one capture for [row]: picks the engine by the URL's shape, opens the sink in app
     * storage or the chosen folder, publishes the active id and progress, ticks progress into the
     * row and finalizes it from the engine's result. [durationMs] after the row's start, or on
     * [requestStop], the engine is asked to stop.
     */
    private suspend fun CoroutineScope.captureRecording(
        profile: ProfileEntity,
        channel: ChannelEntity,
        repo: RecordingRepository,
        row: RecordingEntity,
        durationMs: Long,
    ): CaptureOutcome {
        val treeUri = prefs.recordingTreeUri.first()
        val url = recordingUrlFor(profile, channel, xtream)
            ?: return failRecording(row, UNRECOGNIZED_ID_MESSAGE)
        _activeRecordingId.value = row.id
        _activeProgress.value = RecordingProgress(row.id, 0L, 0L)
        val target = Ref.ObjectRef<String>().apply { element = row.target }
        val ticker = launch { repo.tickProgress(this, row, target) }
        try {
            val request = CaptureRequest(
                channelName = channel.name,
                startedAtMs = row.startedAtMs,
                url = url,
                rebuildUrl = { recordingUrlFor(profile, channel, xtream) ?: url },
                openSink = SinkOpener { fileName, mimeType ->
                    // An IOException here is a storage failure, not a network one: the engines
                    // would otherwise reconnect on it.
                    val sink = try {
                        openRecordingSink(context, treeUri, fileName, mimeType)
                    } catch (e: IOException) {
                        throw SinkOpenException(e.message ?: DEAD_GRANT_MESSAGE)
                    }
                    sink.also { target.element = it.target }
                },
            )
            val control = CaptureControl(
                isStopRequested = {
                    stopRequestedForId == row.id || System.currentTimeMillis() - row.startedAtMs >= durationMs
                },
                onProgress = { bytes ->
                    _activeProgress.value =
                        RecordingProgress(row.id, bytes, System.currentTimeMillis() - row.startedAtMs)
                },
            )
            val engine = when (engineFor(url)) {
                CaptureEngineKind.TS -> tsEngine
                CaptureEngineKind.HLS -> hlsEngine
            }
            return when (val result = repo.runEngineCapture(engine, request, control)) {
                is CaptureResult.Completed -> {
                    finalize(row.id, row.startedAtMs, RecordingStatus.COMPLETED, result.target, result.bytesWritten, null)
                    CaptureOutcome.Finished
                }
                is CaptureResult.Interrupted -> {
                    val reason = userFacingCaptureReason(result.reason)
                    finalize(row.id, row.startedAtMs, RecordingStatus.INTERRUPTED, result.target, result.bytesWritten, reason)
                    _lastRecordingError.value = PipelineError(row.profileId, reason)
                    CaptureOutcome.Finished
                }
                is CaptureResult.Rejected ->
                    failRecording(row.copy(target = target.element), userFacingCaptureReason(result.reason))
            }
        } finally {
            withContext(NonCancellable) { repo.finishCapture(ticker, row) }
        }
    }

    /** Writes the final row state. */
    private suspend fun finalize(
        id: Long,
        startedAtMs: Long,
        status: RecordingStatus,
        target: String,
        bytesWritten: Long,
        failureReason: String?,
    ) {
        // The recorded duration is wall-clock time since startedAtMs, not the requested duration.
        val now = System.currentTimeMillis()
        recordingDao.updateRecording(
            id = id,
            status = status.name,
            target = target,
            bytesWritten = bytesWritten,
            durationMs = now - startedAtMs,
            endedAtMs = now,
            failureReason = failureReason,
        )
    }

    /** Finalizes [row] FAILED and builds the matching outcome. */
    private suspend fun failRecording(row: RecordingEntity, reason: String): CaptureOutcome {
        // The row's existing bytesWritten is kept rather than reset.
        finalize(row.id, row.startedAtMs, RecordingStatus.FAILED, row.target, row.bytesWritten, reason)
        // Surface the failure banner without the user having to reopen the recordings screen.
        _lastRecordingError.value = PipelineError(row.profileId, reason)
        return CaptureOutcome.Missed(reason)
    }

    private suspend fun missSchedule(
        schedule: ScheduledRecordingEntity,
        reason: String,
    ): CaptureOutcome {
        recordingDao.setStatus(schedule.id, "MISSED", reason)
        scheduler.cancel(schedule) // one-shot: its alarm must never fire again
        // Same app-scoped failure signal as the recording-level path above.
        _lastRecordingError.value = PipelineError(schedule.profileId, reason)
        return CaptureOutcome.Missed(reason)
    }

    /** Returns an English rejection reason, or null when recording may proceed. */
    private fun preflightRejection(profileId: Long, treeUri: String?, durationMs: Long): String? {
        // App storage is sized with the 500 MiB reserve (isAppSink = true), SAF storage without.
        if (treeUri == null) {
            val freeBytes = appSinkUsableBytes()
            return if (hasSpaceFor(freeBytes, durationMs, isAppSink = true)) {
                null
            } else {
                raise(
                    profileId,
                    "There isn't enough free space for a recording this long — free some space or record something shorter",
                )
            }
        }
        val uri = Uri.parse(treeUri)
        // The persisted write grant is checked before the tree is opened; both failures give the
        // same message.
        val writable = context.contentResolver.persistedUriPermissions
            .any { it.uri == uri && it.isWritePermission }
        if (!writable) {
            return raise(
                profileId,
                "The USB storage you chose isn't available — reconnect it or switch to app storage in Settings",
            )
        }
        val tree = DocumentFile.fromTreeUri(context, uri)
        if (tree == null || !tree.canWrite()) {
            return raise(
                profileId,
                "The USB storage you chose isn't available — reconnect it or switch to app storage in Settings",
            )
        }
        // The FAT32 limit is checked before the free-space query, so an over-long request is
        // rejected even when space is plentiful.
        if (exceedsFat32(durationMs)) {
            return raise(
                profileId,
                "USB sticks formatted FAT32 can't hold more than about an hour of HD video — record to app storage or shorten the recording",
            )
        }
        val freeBytes = safAvailableBytes(context, uri)
        // -1: the provider didn't report free space; don't block on it.
        return if (freeBytes == UNKNOWN_BYTES || hasSpaceFor(freeBytes, durationMs, isAppSink = false)) {
            null
        } else {
            raise(
                profileId,
                "There isn't enough free space for a recording this long — free some space or record something shorter",
            )
        }
    }

    /** Publishes a durable recording failure for Home banners and returns [message]. */
    private fun raise(profileId: Long, message: String): String {
        // Every preflight rejection both publishes the error and returns the message for
        // RecordResult.Rejected.
        _lastRecordingError.value = PipelineError(profileId, message)
        return message
    }

    internal data class RequestedDuration(val durationMs: Long, val recordedAtMs: Long)
}
