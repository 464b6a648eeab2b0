package com.welrolin.tv.data.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** A channel recording scheduled for a time window. */
@Entity(tableName = "scheduled_recordings", indices = [Index("profileId"), Index("profileId", "startMs")])
data class ScheduledRecordingEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val profileId: Long,
    val channelStableKey: String,
    val channelName: String,
    val title: String,
    val startMs: Long,
    val endMs: Long,
    val status: String,
    val missedReason: String? = null,
)
