package com.welrolin.tv.data.db

import androidx.room.Entity
import androidx.room.Index

/** A TV channel row; replaced per profile on refresh. */
@Entity(
    tableName = "channels",
    primaryKeys = ["profileId", "stableKey"],
    indices = [
        Index("profileId"),
        Index("profileId", "categoryKey"),
        Index("profileId", "name"),
        Index("profileId", "number"),
    ],
)
/**
 * Rows are unique per (profileId, stableKey). id is a plain column, not the key, and is never
 * generated.
 */
data class ChannelEntity(
    val id: Long = 0,
    val profileId: Long,
    val categoryKey: String,
    val number: Int,
    val name: String,
    val logoUrl: String?,
    val tvgId: String?,
    val streamUrl: String,
    val stableKey: String,
)
