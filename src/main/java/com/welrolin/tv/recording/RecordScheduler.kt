package com.welrolin.tv.recording

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.util.Log
import com.welrolin.tv.MainActivity
import com.welrolin.tv.data.db.RecordingDao
import com.welrolin.tv.data.db.ScheduledRecordingEntity
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Arms and cancels the OS wake alarms for a [ScheduledRecordingEntity].
 *
 * Each schedule gets a start alarm (set via setAlarmClock) that fires
 * `com.welrolin.tv.action.START_SCHEDULED` [SCHEDULE_PRE_ROLL_MS] before the start time, and a stop
 * alarm (setExactAndAllowWhileIdle) that fires `com.welrolin.tv.action.STOP_RECORD`
 * [SCHEDULE_POST_ROLL_MS] after the end time. Both are delivered to [RecordingAlarmReceiver].
 *
 * On Android 12+ ([Build.VERSION_CODES.S]) exact alarms require `canScheduleExactAlarms`; when the
 * permission is absent, [arm] returns `false` and flags [schedulingUnavailable] instead of
 * throwing. The settings screen is only opened on request via [requestExactAlarmAccess].
 */
@Singleton
class RecordScheduler @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val recordingDao: RecordingDao,
) {
    /**
     * A safe cast leaves this null rather than throwing, so arm and cancel each check it before
     * use.
     */
    private val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
    /**
     * SupervisorJob keeps one failed rearmAll launch from cancelling the scope for later calls.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val _schedulingUnavailable = MutableStateFlow(false)

    /** Whether arming is currently blocked on the Android 12+ exact-alarm permission. */
    val schedulingUnavailable: StateFlow<Boolean> = _schedulingUnavailable.asStateFlow()

    /**
     * Arms the wake alarms for [schedule].
     * @return whether both alarms were actually armed; `false` (already flagged via
     *   [schedulingUnavailable]) when the alarm service is unavailable or the Android 12+
     *   exact-alarm permission is missing.
     */
    fun arm(schedule: ScheduledRecordingEntity): Boolean {
        val am = alarmManager
            ?: return run {
                Log.w(TAG, "AlarmManager unavailable — cannot arm schedule ${schedule.id}")
                _schedulingUnavailable.value = true
                false
            }
        // Checked before any PendingIntent is built, so a refused arm leaves no alarm half set.
        if (!canScheduleExact()) {
            _schedulingUnavailable.value = true
            return false
        }
        // Cleared before the set calls; the SecurityException branch sets it back if the OS still
        // refuses.
        _schedulingUnavailable.value = false

        // Read once so the start lead is measured against a single instant.
        val now = System.currentTimeMillis()
        // With start 20 s away, start minus 30 s is already past, so the alarm fires at now plus 5
        // s.
        val startAlarmAt = startAlarmAtMs(schedule.startMs, now)
        val stopAlarmAt = stopAlarmAtMs(schedule.endMs)

        // Start and stop need distinct request codes, or FLAG_UPDATE_CURRENT would let one
        // PendingIntent overwrite the other.
        val startIntent = pendingFor(action = "com.welrolin.tv.action.START_SCHEDULED", requestCode = startRequestCode(schedule.id)) { i ->
            i.putExtra("com.welrolin.tv.extra.SCHEDULE_ID", schedule.id)
        }
        val stopIntent = pendingFor(action = "com.welrolin.tv.action.STOP_RECORD", requestCode = stopRequestCode(schedule.id)) { i ->
            i.putExtra("com.welrolin.tv.extra.SCHEDULE_ID", schedule.id)
        }
        // What Android surfaces if the user glances at the device right as the alarm rings — opens
        // the app rather than doing anything to the recording itself.
        val showIntent = PendingIntent.getActivity(
            context,
            SHOW_INTENT_REQUEST_CODE,
            Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            pendingIntentFlags(),
        )
        return try {
            // An alarm clock fires on time even in Doze; showIntent only answers a tap on the
            // alarm's display.
            am.setAlarmClock(AlarmManager.AlarmClockInfo(startAlarmAt, showIntent), startIntent)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The AndroidX-free path: setExactAndAllowWhileIdle exists from API 23 and still
                // fires during Doze.
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, stopAlarmAt, stopIntent)
            } else {
                am.setExact(AlarmManager.RTC_WAKEUP, stopAlarmAt, stopIntent)
            }
            true
        } catch (e: SecurityException) {
            // OS revoked exact-alarm permission between canScheduleExactAlarms() and the set* call.
            _schedulingUnavailable.value = true
            false
        }
    }

    /** Cancels whatever [arm] scheduled for [schedule] (a no-op if nothing is currently armed). */
    fun cancel(schedule: ScheduledRecordingEntity) {
        val am = alarmManager
            ?: run {
                Log.w(TAG, "AlarmManager unavailable — nothing to cancel for schedule ${schedule.id}")
                return
            }
        // Every (action, requestCode) pair armed for this schedule: the start alarm and the stop alarm.
        val armed = buildList {
            // Lookup omits the schedule id extra because PendingIntent matching ignores extras, so
            // these intents still match the armed ones.
            add("com.welrolin.tv.action.START_SCHEDULED" to startRequestCode(schedule.id))
            add("com.welrolin.tv.action.STOP_RECORD" to stopRequestCode(schedule.id))
        }
        for ((action, requestCode) in armed) {
            PendingIntent.getBroadcast(
                context,
                requestCode,
                Intent(context, RecordingAlarmReceiver::class.java).setAction(action),
                noCreateFlags(),
            )?.let {
                // Removes the alarm; invalidating the PendingIntent too makes a later
                // FLAG_NO_CREATE lookup return null.
                am.cancel(it)
                it.cancel()
            }
        }
    }

    /**
     * Re-arms every still-future schedule on a background coroutine. Android clears all alarms on
     * reboot, package replace, and time/timezone change, so this is what restores them from the
     * stored schedules.
     */
    fun rearmAll() {
        scope.launch {
            // Every arm call rewrites schedulingUnavailable, so after the loop it reflects the
            // last schedule armed.
            recordingDao.futureSchedules(System.currentTimeMillis()).forEach(::arm)
        }
    }

    /** Re-reads the current exact-alarm permission state without arming anything. */
    fun refreshPermissionState() {
        _schedulingUnavailable.value = !canScheduleExact()
    }

    /**
     * Opens the system "Alarms & reminders" settings screen. Returns `true` if the screen was
     * launched, `false` on API <31 (no dedicated screen exists) or if the activity couldn't be
     * started.
     */
    fun requestExactAlarmAccess(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return false
        return try {
            context.startActivity(
                Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
            true
        } catch (e: Exception) {
            false
        }
    }

    private fun canScheduleExact(): Boolean {
        val am = alarmManager ?: return false
        // Below Android 12 exact alarms need no grant.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || am.canScheduleExactAlarms()
    }

    private fun pendingFor(
        action: String,
        requestCode: Int,
        extras: (Intent) -> Unit,
    ): PendingIntent {
        val intent = Intent(context, RecordingAlarmReceiver::class.java).setAction(action)
        extras(intent)
        return PendingIntent.getBroadcast(context, requestCode, intent, pendingIntentFlags())
    }

    private fun pendingIntentFlags(): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE only exists from API 23, hence the version gate.
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }

    /**
     * Looks up an existing PendingIntent without creating one — [cancel] uses this so calling it for
     * a schedule that was never armed (or already cleared) is a true no-op instead of allocating a
     * throwaway PendingIntent just to cancel it.
     */
    private fun noCreateFlags(): Int {
        val base = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.FLAG_IMMUTABLE
        } else {
            0
        }
        return base or PendingIntent.FLAG_NO_CREATE
    }

    companion object {
        private const val TAG = "RecordScheduler"

        /** Message surfaced when arming is blocked on the exact-alarm permission. */
        const val SCHEDULING_UNAVAILABLE_MESSAGE =
            "Scheduled recordings need the Alarms permission"

        /** Request code for the alarm clock's show intent. */
        private const val SHOW_INTENT_REQUEST_CODE = -1

        /** Lead time before a schedule's start at which the start alarm fires. */
        const val SCHEDULE_PRE_ROLL_MS = 30_000L

        /** Guard band after a schedule's end at which the stop alarm fires. */
        const val SCHEDULE_POST_ROLL_MS = 60_000L

        /**
         * Minimum delay from now for the start alarm, used when the pre-rolled start time is
         * already near or in the past.
         */
        const val IMMEDIATE_LEAD_MS = 5_000L

        /** When the start alarm should fire, relative to a schedule row's start time and now. */
        internal fun startAlarmAtMs(scheduleStartMs: Long, nowMs: Long): Long =
            maxOf(scheduleStartMs - SCHEDULE_PRE_ROLL_MS, nowMs + IMMEDIATE_LEAD_MS)

        /**
         * An end at 20:00:00 gives a stop alarm at 20:01:00.
         */
        internal fun stopAlarmAtMs(scheduleEndMs: Long): Long =
            scheduleEndMs + SCHEDULE_POST_ROLL_MS

        // Start uses 2*id and stop 2*id+1, so the two PendingIntents of a schedule never share a
        // request code.
        internal fun startRequestCode(scheduleId: Long): Int = (scheduleId * 2).toInt()
        /**
         * Id 7 gives 14 and 15; codes stay distinct only while 2 * id + 1 fits in an Int, since
         * toInt keeps the low 32 bits.
         */
        internal fun stopRequestCode(scheduleId: Long): Int = (scheduleId * 2 + 1).toInt()
    }
}
