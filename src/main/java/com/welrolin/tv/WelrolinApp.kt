/*
 * At process start this launches a background reconciliation of recordings against the current
 * time. On Android 12 or later it also listens for exact-alarm permission changes so the scheduler
 * can re-arm its alarms. Work runs in an app-wide IO scope. Both the launch and the receiver use
 * fields that Hilt injects during super.onCreate(), so they must stay after that call.
 */
package com.welrolin.tv

import android.app.AlarmManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.core.content.ContextCompat
import com.welrolin.tv.recording.RecordScheduler
import com.welrolin.tv.recording.RecordingReconciler
import dagger.hilt.android.HiltAndroidApp
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

@HiltAndroidApp
class WelrolinApp : Hilt_WelrolinApp() {

    @Inject
    lateinit var recordScheduler: RecordScheduler

    @Inject
    lateinit var recordingReconciler: RecordingReconciler

    /**
     * Not tied to any lifecycle; the SupervisorJob keeps one failed child from cancelling the
     * others.
     */
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val exactAlarmStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // The permission state is refreshed before rearmAll runs, so re-arming follows the new
            // state.
            recordScheduler.refreshPermissionState()
            recordScheduler.rearmAll()
        }
    }

    override fun onCreate() {
        super.onCreate()
        appScope.launch {
            try {
                recordingReconciler.reconcile(System.currentTimeMillis(), false)
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (_: Exception) {
                // Startup reconciliation is best-effort.
            }
        }
        // The exact-alarm permission broadcast exists from Android 12; RECEIVER_NOT_EXPORTED stops
        // other apps from sending to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ContextCompat.registerReceiver(
                this,
                exactAlarmStateReceiver,
                IntentFilter(AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED),
                ContextCompat.RECEIVER_NOT_EXPORTED,
            )
        }
    }
}
