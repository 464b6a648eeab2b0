package com.welrolin.tv.data.db

import androidx.room.Entity

/** A favourite channel, movie or series of one profile (itemType CHANNEL / MOVIE / SERIES). */
@Entity(tableName = "favorites", primaryKeys = ["profileId", "itemType", "itemKey"])
data class FavoriteEntity(
    val profileId: Long,
    val itemType: String,
    val itemKey: String,
    val addedAt: Long,
)
