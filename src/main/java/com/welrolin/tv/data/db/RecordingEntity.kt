package com.welrolin.tv.data.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** One channel recording session. */
@Entity(tableName = "recordings", indices = [Index("profileId"), Index("profileId", "status")])
data class RecordingEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val profileId: Long,
    val channelStableKey: String,
    val channelName: String,
    val title: String,
    val sink: String,
    val target: String,
    val startedAtMs: Long,
    val endedAtMs: Long? = null,
    val bytesWritten: Long = 0L,
    val durationMs: Long = 0L,
    val status: String,
    val failureReason: String? = null,
)
