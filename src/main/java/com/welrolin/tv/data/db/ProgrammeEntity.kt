package com.welrolin.tv.data.db

import androidx.room.Entity
import androidx.room.Index

/**
 * One EPG programme row, keyed by profile, the channel's EPG id and the start time.
 */
@Entity(
    tableName = "programmes",
    primaryKeys = ["profileId", "channelEpgId", "startMs"],
    indices = [Index("profileId", "channelEpgId", "endMs"), Index("profileId", "endMs")],
)
data class ProgrammeEntity(
    val profileId: Long,
    val channelEpgId: String,
    val startMs: Long,
    val endMs: Long,
    val title: String,
    val description: String?,
)
