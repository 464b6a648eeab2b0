/*
 * Defines one recents row, keyed by profileId, itemType and itemKey together; position and
 * duration default to zero.
 */
package com.welrolin.tv.data.db

import androidx.room.Entity

@Entity(tableName = "recents", primaryKeys = ["profileId", "itemType", "itemKey"])
data class RecentEntity(
    val profileId: Long,
    val itemType: String,
    val itemKey: String,
    val name: String,
    val logoUrl: String?,
    val lastWatchedAt: Long,
    val positionMs: Long = 0L,
    val durationMs: Long = 0L,
)
