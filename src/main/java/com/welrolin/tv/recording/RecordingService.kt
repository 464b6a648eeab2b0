package com.welrolin.tv.recording

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import com.welrolin.tv.MainActivity
import com.welrolin.tv.R
import com.welrolin.tv.data.db.RecordingDao
import com.welrolin.tv.data.prefs.AppPrefs
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Foreground service that owns recording capture.
 *
 * Capture is launched on a service-owned scope, so it keeps running when the UI
 * goes away. The capture work itself goes through [RecordingCoordinator]; the
 * service only owns the lifecycle: foreground state + wake/wifi locks + a hard
 * deadline + a stop channel + Missed/Failed reconciliation.
 *
 * Three entry points, all via onStartCommand:
 *  - START_SCHEDULED(scheduleId): captures a schedule until its end (plus a
 *    grace minute), capped at [MAX_RECORDING_MS]. A schedule whose window has
 *    already closed is marked MISSED.
 *  - START_RECORD(recordingId, durationMs): an instant/manual recording, capped
 *    at [MAX_RECORDING_MS]. If another capture is running the recording is marked
 *    FAILED with an explicit reason.
 *  - STOP_RECORD(recordingId, scheduleId): stop the running capture.
 */
@AndroidEntryPoint
class RecordingService : Hilt_RecordingService() {

    @Inject lateinit var coordinator: RecordingCoordinator
    @Inject lateinit var recordingDao: RecordingDao
    @Inject lateinit var appPrefs: AppPrefs

    /**
     * Handlers and lifecycle callbacks touch the plain state fields from the main thread.
     * SupervisorJob keeps one failed child from cancelling its siblings.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /** Scope for DB writes that must not be cancelled together with [scope]. */
    private val detachedWriteScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private var wakeLock: PowerManager.WakeLock? = null
    private var wifiLock: WifiManager.WifiLock? = null

    internal var captureJob: Job? = null
    internal var tickerJob: Job? = null
    private var deadlineJob: Job? = null

    /**
     * The highest startId seen while a capture was running. The capture's own
     * resolution stops the service with this id, so a stop request never expires
     * the service while that capture is still running (see [stopIfIdle]).
     */
    internal var captureStartId: Int = -1

    /** startId of the most recent command; only that one may stop the service. */
    private var lastStartId: Int = -1

    /** Recording id of the live capture, if any (for the notification Stop action). */
    @Volatile internal var activeRecordingId: Long? = null

    /** Schedule id of the live capture, if any. */
    @Volatile internal var activeScheduleId: Long? = null

    /** Scheduled end of the live capture, if it belongs to a schedule. */
    internal var activeScheduledEndMs: Long? = null

    /** Wall-clock time at which the live capture was started. */
    internal var captureStartedAtMs: Long = 0L

    /**
     * Set while a scheduled start has asked an over-running predecessor capture
     * to stop and waits for it.
     */
    @Volatile internal var handoffInProgress: Boolean = false

    /**
     * Set once the system reported the foreground-service time limit
     * ([onTimeout]); later starts are then reconciled instead of captured.
     */
    @Volatile internal var stoppedBySystem: Boolean = false

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Must call startForeground promptly on every start, before any early
        // return, or the system throws ForegroundServiceDidNotStartInTimeException.
        goForeground(placeholderNotification())
        // Every command becomes the newest, even one that is then ignored, and stopCleanly refuses
        // any older startId.
        lastStartId = startId

        if (intent == null) {
            stopIfIdle(startId)
            return START_NOT_STICKY
        }
        when (intent.action) {
            ACTION_START_SCHEDULED -> {
                val scheduleId = intent.getLongExtra(EXTRA_SCHEDULE_ID, -1L)
                if (scheduleId <= 0L) { stopIfIdle(startId); return START_NOT_STICKY }
                // Only onTimeout sets this and nothing here clears it, so it holds for the rest of
                // this service instance.
                if (stoppedBySystem) {
                    // The system's daily foreground limit was already reached, so
                    // there is no room for this schedule either: reconcile it
                    // Missed instead of starting a capture.
                    missByBudgetDuringShutdown(scheduleId)
                    return START_NOT_STICKY
                }
                handleStartScheduled(scheduleId, startId)
            }
            ACTION_START_RECORD -> {
                val recordingId = intent.getLongExtra(EXTRA_RECORDING_ID, -1L)
                val requestedMs = intent.getLongExtra(EXTRA_DURATION_MS, MAX_RECORDING_MS)
                if (recordingId <= 0L) { stopIfIdle(startId); return START_NOT_STICKY }
                if (stoppedBySystem) {
                    // As above: the service is shutting down after the system's
                    // limit was reached. Reconcile the recording FAILED instead.
                    failDuringShutdown(recordingId)
                    return START_NOT_STICKY
                }
                handleStartRecord(recordingId, requestedMs, startId)
            }
            ACTION_STOP_RECORD -> {
                // takeIf turns the missing-extra default of -1 into null, so a stop without a
                // schedule id applies to whatever capture is live.
                val scheduleId = intent.getLongExtra(EXTRA_SCHEDULE_ID, -1L).takeIf { it > 0L }
                if (captureJob?.isActive == true) {
                    // A stop aimed at another schedule than the live capture is ignored.
                    if (scheduleId != null && scheduleId != activeScheduleId) {
                        stopIfIdle(startId)
                        return START_NOT_STICKY
                    }
                    val recordingId = intent.getLongExtra(EXTRA_RECORDING_ID, -1L).takeIf { it > 0L }
                    handleStop(recordingId, startId)
                } else {
                    stopIfIdle(startId)
                }
            }
            else -> stopIfIdle(startId)
        }
        return START_NOT_STICKY
    }

    // ---- entry points ----------------------------------------------------

    private fun handleStartScheduled(scheduleId: Long, startId: Int) {
        scope.launch {
            val schedule = withContext(Dispatchers.IO) { loadSchedule(scheduleId) }
            if (schedule == null) { stopIfIdle(startId); return@launch }

            // At-most-once guard: the SAME schedule already owns a live capture →
            // no-op this start.
            if (captureJob?.isActive == true && activeScheduleId == scheduleId) {
                Log.i(TAG, "Duplicate start for schedule $scheduleId already capturing — accepted as no-op")
                stopIfIdle(startId)
                return@launch
            }

            try {
                // A running capture whose scheduled end falls within the next 35s:
                // wait (bounded to 35s in total) until that end has been reached.
                val predecessorEndMs = if (captureJob?.isActive == true) activeScheduledEndMs else null
                if (predecessorEndMs != null) {
                    var slotBudgetRemainingMs = 35_000L
                    while (captureJob?.isActive == true && slotBudgetRemainingMs > 0L) {
                        // Example: a predecessor ending in 12s is polled in 250ms slices, with the
                        // last slice trimmed to land on its end. An end already past, or more than
                        // 35s away, leaves the loop at once.
                        val untilPredecessorEndMs = predecessorEndMs - System.currentTimeMillis()
                        if (untilPredecessorEndMs <= 0L || untilPredecessorEndMs > 35_000L) break
                        val slice = minOf(untilPredecessorEndMs, minOf(HANDOFF_WAIT_POLL_MS, slotBudgetRemainingMs))
                        delay(slice)
                        slotBudgetRemainingMs -= slice
                    }
                }
                // A capture that is past its scheduled end is asked to stop, and
                // the handoff is awaited for a bounded time.
                if (captureJob?.isActive == true) {
                    val activeEndMs = activeScheduledEndMs
                    // Instant recordings have no scheduled end, so a scheduled start never stops
                    // them.
                    if (activeEndMs != null && activeEndMs <= System.currentTimeMillis()) {
                        val activeRecording = activeRecordingId
                        handoffInProgress = true
                        if (activeRecording != null) coordinator.requestStop(activeRecording)
                        withTimeoutOrNull(HANDOFF_TIMEOUT_MS) { awaitCaptureJob() }
                    }
                }

                // Still running? Hand the schedule to the coordinator instead.
                if (captureJob?.isActive == true) {
                    // A capture still running here either ends more than 35s from now, is an
                    // instant recording, or did not finish within HANDOFF_TIMEOUT_MS. stopIfIdle
                    // then only records the startId.
                    coordinator.startScheduled(scheduleId) { }
                    stopIfIdle(startId)
                    return@launch
                }

                // Hard stop a minute after the schedule end, capped at MAX_RECORDING_MS.
                val deadline = (schedule.endMs + 60_000L - System.currentTimeMillis())
                    .coerceAtMost(MAX_RECORDING_MS)
                // Past the recording window with no live capture → record nothing and
                // reconcile as MISSED right away.
                if (deadline <= 0L) {
                    // The MISSED status is written under the schedule id, not a recording id.
                    withContext(Dispatchers.IO) { markScheduleMissed(scheduleId) }
                    stopIfIdle(startId)
                    return@launch
                }
                runCapture(
                    startId = startId,
                    recordingId = null,
                    scheduleId = scheduleId,
                    scheduledEndMs = schedule.endMs,
                    channelName = schedule.channelName,
                    deadlineMs = deadline,
                ) { startScheduledCapture(scheduleId) }
            } finally {
                // Runs on every exit, including cancellation, so handoffInProgress cannot stay
                // set.
                handoffInProgress = false
            }
        }
    }

    private fun handleStartRecord(recordingId: Long, requestedMs: Long, startId: Int) {
        scope.launch {
            val recording = withContext(Dispatchers.IO) { loadRecordingRow(recordingId) }
            if (recording == null) { stopIfIdle(startId); return@launch }
            // Another capture is running → refuse with an explicit reason.
            if (captureJob?.isActive == true) {
                // Concurrency is checked after the row is loaded, with no suspension before
                // runCapture sets captureJob, so two starts close together cannot both pass.
                withContext(Dispatchers.IO) { refuseRecordingByConcurrency(recordingId) }
                stopIfIdle(startId)
                return@launch
            }
            // Instant recordings are capped under the daily limit.
            val deadline = requestedMs.coerceIn(1L, MAX_RECORDING_MS)
            runCapture(
                startId = startId,
                recordingId = recordingId,
                scheduleId = null,
                scheduledEndMs = null,
                channelName = recording.channelName,
                deadlineMs = deadline,
            ) { startExistingCapture(recordingId) }
        }
    }

    private fun missByBudgetDuringShutdown(scheduleId: Long) {
        detachedWriteScope.launch {
            recordingDao.setStatus(scheduleId, "MISSED", MISSED_BUDGET_REASON)
        }
    }

    private fun failDuringShutdown(recordingId: Long) {
        detachedWriteScope.launch {
            markFailedByShutdown(recordingDao, recordingId, System.currentTimeMillis())
        }
    }

    // ---- capture dispatch ------------------------------------------------

    private fun runCapture(
        startId: Int,
        recordingId: Long?,
        scheduleId: Long?,
        scheduledEndMs: Long?,
        channelName: String,
        deadlineMs: Long,
        block: suspend () -> CaptureOutcome,
    ) {
        acquireLocks()
        // Only ever raised, so stops received during an earlier capture are not lost.
        if (startId > captureStartId) captureStartId = startId
        activeRecordingId = recordingId
        activeScheduleId = scheduleId
        this.activeScheduledEndMs = scheduledEndMs
        this.captureStartedAtMs = System.currentTimeMillis()
        startNotificationTicker(channelName)

        // runCaptureJob tears the capture down however it ends (completion, failure, deadline or
        // onDestroy), books its foreground time and stops the service unless a handoff waits.
        val job = scope.launch { runCaptureJob(block) }
        captureJob = job
        // A deadline left from a previous capture must not cut this one short.
        deadlineJob?.cancel()
        // Hard deadline: ask the capture to stop, then cancel it if it does not
        // finish within the grace period.
        deadlineJob = scope.launch { enforceDeadline(deadlineMs, job) }
    }

    private fun startNotificationTicker(fallbackChannel: String) {
        tickerJob?.cancel()
        tickerJob = scope.launch {
            while (isActive) {
                // Re-read the row every tick so the notification picks up metadata
                // that lands after the capture started.
                val id = activeRecordingId
                val recording = if (id != null) withContext(Dispatchers.IO) { loadRecording(id) } else null
                // Prefers the row's own start time once it is set, else the time runCapture began.
                val elapsed = System.currentTimeMillis() - (recording?.startedAtMs ?: captureStartedAtMs)
                val title = recording?.channelName ?: fallbackChannel
                postNotification(
                    buildNotification(title, "Recording — ${formatElapsed(elapsed)}", id),
                )
                delay(NOTIFICATION_TICK_MS)
            }
        }
    }

    // ---- foreground + wake/wifi locks ------------------------------------

    /**
     * Start this service as a foreground service. On API 29+ the dataSync
     * foreground service type is passed at runtime as well.
     */
    private fun goForeground(notification: Notification) {
        ensureChannel()
        val fgsType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
        } else {
            0
        }
        ServiceCompat.startForeground(this, NOTIFICATION_ID, notification, fgsType)
    }

    private fun ensureChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
        if (nm.getNotificationChannel(CHANNEL_ID) != null) return
        nm.createNotificationChannel(
            NotificationChannel(
                CHANNEL_ID,
                "Recording",
                NotificationManager.IMPORTANCE_LOW,
            ),
        )
    }

    private fun placeholderNotification(): Notification =
        buildNotification("WelrolinTV", "Starting…", recordingId = null)

    private fun buildNotification(title: String, text: String, recordingId: Long?): Notification {
        val contentIntent = PendingIntent.getActivity(
            this,
            CONTENT_REQUEST_CODE,
            Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            pendingIntentFlags(),
        )
        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_rec_notification)
            .setContentTitle(title)
            .setContentText(text)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            // Quiet by design: a persistent "Now Recording" must not chime or pop
            // heads-up on every 5s tick.
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .setContentIntent(contentIntent)
            // Show the foreground notification right away instead of deferring it.
            .setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)
        // Only instant recordings get a Stop action; scheduled captures show none. Its intent
        // carries no schedule id, so it passes the schedule check in onStartCommand.
        if (recordingId != null) {
            val stopIntent = PendingIntent.getService(
                this,
                STOP_REQUEST_CODE,
                Intent(this, RecordingService::class.java)
                    .setAction(ACTION_STOP_RECORD)
                    .putExtra(EXTRA_RECORDING_ID, recordingId),
                pendingIntentFlags(),
            )
            builder.addAction(NotificationCompat.Action(0, "Stop", stopIntent))
        }
        return builder.build()
    }

    /**
     * FLAG_IMMUTABLE is required for PendingIntents from Android 12. The request code and
     * component are the same for every recording and only the extras differ, so
     * FLAG_UPDATE_CURRENT is what lets the Stop action carry the current recording id.
     */
    private fun pendingIntentFlags(): Int =
        PendingIntent.FLAG_UPDATE_CURRENT or
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0

    private fun postNotification(notification: Notification) {
        NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, notification)
    }

    /**
     * Hold the CPU + wifi for the life of this recording session. The wake lock is
     * time-bounded ([MAX_RECORDING_MS] + [LOCK_SLACK_MS]) as a backstop in case
     * [releaseLocks] never runs. Locks are only acquired when not already held.
     */
    private fun acquireLocks() {
        if (wakeLock == null) {
            val pm = applicationContext.getSystemService(Context.POWER_SERVICE) as? PowerManager
            wakeLock = pm?.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_TAG)?.apply {
                // Not reference counted, so one release() frees it however often it was acquired.
                setReferenceCounted(false)
                // Timed backstop: 19_800_000 + 300_000 = 20_100_000 ms (5h35m). The locks are
                // nulled after each capture, so every capture gets a fresh timeout.
                acquire(MAX_RECORDING_MS + LOCK_SLACK_MS)
            }
        }
        if (wifiLock == null) {
            val wm = applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
            wifiLock = wm?.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, WIFI_LOCK_TAG)?.apply {
                setReferenceCounted(false)
                acquire()
            }
        }
    }

    /** Release held locks; a lock that is no longer held is only dropped. */
    internal fun releaseLocks() {
        // The timed wake lock may already have expired by itself, so it is only released while
        // held.
        wakeLock?.let { if (it.isHeld) it.release() }
        wakeLock = null
        wifiLock?.let { if (it.isHeld) it.release() }
        wifiLock = null
    }

    /**
     * Stop the service unless a capture is running. While a capture runs, the
     * highest startId is remembered in [captureStartId] so the capture's own
     * resolution can stop the service.
     */
    internal fun stopIfIdle(startId: Int) {
        if (captureJob?.isActive == true) {
            if (startId > captureStartId) captureStartId = startId
            return
        }
        stopCleanly(startId)
    }

    /** Stop the service at [startId], but only if no newer start request is pending. */
    internal fun stopCleanly(startId: Int) {
        if (startId != lastStartId) return // superseded by a newer start — don't tear down
        releaseLocks()
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
        // stopSelf(startId) does nothing if a later start was delivered. The check above also
        // keeps the locks and foreground state that the later start relies on.
        stopSelf(startId)
    }

    /**
     * The foreground service type's daily time limit was reached (Android 15+).
     * Later starts are reconciled instead of captured ([stoppedBySystem]); the
     * timeout is written to the active recording within a bounded time, then the
     * service leaves the foreground and stops.
     */
    override fun onTimeout(startId: Int, fgsType: Int) {
        // onTimeout(startId, fgsType) is only delivered from Android 15.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) return // Android 15+ only

        stoppedBySystem = true
        val timedOutRecordingId = activeRecordingId
        // Without a live capture elapsed is 0, so maxOf keeps the row's stored duration.
        val elapsedMs = if (captureJob?.isActive == true) {
            System.currentTimeMillis() - captureStartedAtMs
        } else {
            0L
        }

        // Books the elapsed foreground time and marks the live recording INTERRUPTED (the partial
        // file is kept); nothing is marked when no recording was live.
        val writer = detachedWriteScope.launch { writeTimeout(elapsedMs, timedOutRecordingId) }
        scope.launch {
            // Waits at most 3s for the INTERRUPTED write. The write keeps running on
            // detachedWriteScope, which onDestroy does not cancel.
            withTimeoutOrNull(TIMEOUT_WRITE_BUDGET_MS) { awaitWriter(writer) }
            // DETACH leaves the last notification on screen after the service stops, unlike the
            // REMOVE used in stopCleanly.
            ServiceCompat.stopForeground(this@RecordingService, ServiceCompat.STOP_FOREGROUND_DETACH)
            stopSelf()
        }
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
    }

    override fun onDestroy() {
        tickerJob?.cancel()
        captureJob?.cancel()
        releaseLocks() // defensive backstop in case the capture's own cleanup has not run yet
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        const val ACTION_START_SCHEDULED = "com.welrolin.tv.action.START_SCHEDULED"
        const val ACTION_START_RECORD = "com.welrolin.tv.action.START_RECORD"
        const val ACTION_STOP_RECORD = "com.welrolin.tv.action.STOP_RECORD"
        const val EXTRA_SCHEDULE_ID = "com.welrolin.tv.extra.SCHEDULE_ID"
        const val EXTRA_RECORDING_ID = "com.welrolin.tv.extra.RECORDING_ID"
        const val EXTRA_DURATION_MS = "com.welrolin.tv.extra.DURATION_MS"

        const val CHANNEL_ID = "recording"
        const val NOTIFICATION_ID = 4201
        private const val CONTENT_REQUEST_CODE = 0
        private const val STOP_REQUEST_CODE = 1
        private const val TAG = "RecordingService"
        private const val NOTIFICATION_TICK_MS = 5_000L
        private const val WAKE_LOCK_TAG = "WelrolinTV:recording"
        private const val WIFI_LOCK_TAG = "WelrolinTV:recording-wifi"

        /** Longest single capture: 5h30m. */
        const val MAX_RECORDING_MS = 19_800_000L
        private const val LOCK_SLACK_MS = 300_000L
        internal const val DEADLINE_GRACE_MS = 15_000L
        private const val HANDOFF_TIMEOUT_MS = 10_000L
        private const val HANDOFF_WAIT_POLL_MS = 250L
        private const val HANDOFF_WAIT_SLACK_MS = 5_000L
        private const val TIMEOUT_WRITE_BUDGET_MS = 3_000L

        const val FAILED_CONCURRENT_REASON = "Another recording was already running"
        const val FGS_TIMEOUT_REASON = "Recording stopped by the system's 6-hour daily limit — the partial file is kept"
        const val MISSED_BUDGET_REASON = "Missed — Android's daily background recording limit was reached"
        const val MISSED_WINDOW_CLOSED_REASON = "Missed — the recording window had already closed"
        const val FAILED_SHUTDOWN_REASON = "Recording could not start — the recording service was shutting down"

        /** Marks the recording FAILED because another capture was already running. */
        internal suspend fun markRefusedByConcurrency(dao: RecordingDao, recordingId: Long, nowMs: Long) {
            val row = dao.recordingById(recordingId) ?: return
            dao.updateRecording(
                row.id,
                "FAILED",
                row.target,
                row.bytesWritten,
                row.durationMs,
                nowMs,
                FAILED_CONCURRENT_REASON,
            )
        }

        /** Marks the recording FAILED because the service was shutting down. */
        internal suspend fun markFailedByShutdown(dao: RecordingDao, recordingId: Long, nowMs: Long) {
            val row = dao.recordingById(recordingId) ?: return
            dao.updateRecording(
                row.id,
                "FAILED",
                row.target,
                row.bytesWritten,
                row.durationMs,
                nowMs,
                FAILED_SHUTDOWN_REASON,
            )
        }

        /** Formats elapsed time as h:mm:ss, or m:ss below one hour. */
        internal fun formatElapsed(elapsedMs: Long): String {
            // A negative elapsed time shows as 0:00. Examples: 65_000 gives "1:05", and 3_725_000
            // gives "1:02:05".
            val totalSeconds = (elapsedMs / 1000L).coerceAtLeast(0L)
            val hours = totalSeconds / 3600
            val minutes = totalSeconds % 3600 / 60
            val seconds = totalSeconds % 60
            return if (hours > 0L) {
                String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
            } else {
                String.format(Locale.US, "%d:%02d", minutes, seconds)
            }
        }
    }
}
