package com.welrolin.tv.data.recording

import android.os.Build
import com.welrolin.tv.data.db.ChannelEntity
import com.welrolin.tv.data.db.ProfileEntity
import com.welrolin.tv.data.db.ProgrammeEntity
import com.welrolin.tv.data.db.ScheduledRecordingEntity
import kotlinx.coroutines.flow.first

/**
 * Schedule a recording for [programme] on [channel] and arm its alarm.
 *
 * Refused with a reason when: the programme has already finished; the exact programme
 * (channel + start time) is already pending; or the alarm can't be armed (the new
 * schedule is then removed again).
 * On Android 15+ the resulting [RecordResult.Started] carries a warning when the pending
 * schedules may exceed the remaining background budget; the schedule itself is kept.
 */
internal suspend fun RecordingRepository.scheduleRecording(
    programme: ProgrammeEntity,
    profile: ProfileEntity,
    channel: ChannelEntity,
): RecordResult {
    // Read once so the finished check and the budget window both start from the same instant.
    val now = System.currentTimeMillis()
    if (programme.endMs <= now) return RecordResult.Rejected(ALREADY_FINISHED_MESSAGE)

    // first() takes one snapshot of the pending list instead of collecting it.
    val pending = recordingDao.observePendingSchedules(profile.id).first()
    val duplicate = pending.any {
        // A programme counts as already scheduled only when a PENDING row has both the same
        // channel key and the same start time.
        it.status == "PENDING" &&
            it.channelStableKey == channel.stableKey &&
            it.startMs == programme.startMs
    }
    if (duplicate) return RecordResult.Rejected(ALREADY_SCHEDULED_MESSAGE)

    val entity = ScheduledRecordingEntity(
        profileId = profile.id,
        channelStableKey = channel.stableKey,
        channelName = channel.name,
        title = programme.title,
        startMs = programme.startMs,
        endMs = programme.endMs,
        status = "PENDING",
    )
    val id = recordingDao.insertSchedule(entity)
    // The alarm gets the row with its database id, not the pre-insert entity.
    val withId = entity.copy(id = id)

    if (!scheduler.arm(withId)) {
        // Removed so that no pending schedule is left without an armed alarm.
        recordingDao.deletePendingSchedule(id)
        return RecordResult.Rejected(ALARMS_PERMISSION_MESSAGE)
    }
    // Only a warning; the schedule stays armed either way.
    val warning = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
        // Read after the insert, so the new schedule is part of the budget sum.
        val pendingNow = recordingDao.pendingSchedulesAny()
        pendingBudgetWarning(pendingNow, now, prefs.remainingFgsBudgetMs())
            .takeIf { it }?.let { BUDGET_WARNING_MESSAGE }
    } else {
        null
    }
    return RecordResult.Started(id, warning)
}
