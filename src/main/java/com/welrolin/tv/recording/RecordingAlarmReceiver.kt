package com.welrolin.tv.recording

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat

/**
 * Entry point for the start/stop alarms armed by [RecordScheduler]. Forwards the alarm's action
 * and extras to [RecordingService] via [ContextCompat.startForegroundService]; an intent without an
 * action is treated as a stop.
 */
class RecordingAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val serviceIntent = Intent(context, RecordingService::class.java).apply {
            // An intent with no action falls back to stop, so a stray broadcast can only end a
            // capture.
            action = intent.action ?: "com.welrolin.tv.action.STOP_RECORD"
            putExtras(intent.extras ?: Bundle.EMPTY)
        }
        // On Android 8+ the started service must call startForeground promptly.
        ContextCompat.startForegroundService(context, serviceIntent)
    }
}
