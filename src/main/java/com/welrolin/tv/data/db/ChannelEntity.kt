package com.welrolin.tv.data.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** A TV channel row; replaced per profile on refresh. */
@Entity(
    tableName = "channels",
    indices = [
        Index("profileId"),
        Index("profileId", "categoryKey"),
        Index(value = ["profileId", "stableKey"], unique = true),
    ],
)
/**
 * Rows are unique per (profileId, stableKey). id is the key; with id = 0, Room assigns one on
 * insert.
 */
data class ChannelEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val profileId: Long,
    val categoryKey: String,
    val number: Int,
    val name: String,
    val logoUrl: String?,
    val tvgId: String?,
    val streamUrl: String,
    val stableKey: String,
)
