package com.welrolin.tv.ui.screens.settings

import androidx.lifecycle.viewModelScope
import com.welrolin.tv.data.db.RecordingEntity
import com.welrolin.tv.data.db.ScheduledRecordingEntity

/**
 * Cancel a schedule.
 *   - Not RUNNING: cancel it and show a notice.
 *   - RUNNING    : if the active recording is on the schedule's channel, stop it first.
 *     Then cancel the schedule, show a notice and refresh the FGS budget.
 */
internal suspend fun SettingsViewModel.cancelSchedule(schedule: ScheduledRecordingEntity) {
    // Only a RUNNING schedule can have a live recording to stop and an FGS budget to refresh.
    if (schedule.status == "RUNNING") {
        var activeId: Long? = recordingRepository.activeRecordingId.value
        // If nothing is active, or the active id is not in the current recordings list, nothing is
        // stopped.
        val activeRec: RecordingEntity? = activeId?.let { id -> recordings.value.firstOrNull { r -> r.id == id } }
        // An active recording on a different channel keeps running.
        if (activeRec != null && activeRec.channelStableKey == schedule.channelStableKey) {
            recordingRepository.stop(activeRec.id)
        }
        recordingRepository.cancelSchedule(schedule.id)
        notice.show(viewModelScope, scheduleCancelNotice(schedule.status, schedule.title))
        refreshFgsBudget()
    } else {
        recordingRepository.cancelSchedule(schedule.id)
        notice.show(viewModelScope, scheduleCancelNotice(schedule.status, schedule.title))
    }
}
