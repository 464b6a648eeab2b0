package com.welrolin.tv.data.db

import androidx.room.Entity

/** A channel category, stored with its ordinal position. */
@Entity(tableName = "categories", primaryKeys = ["profileId", "key"])
data class CategoryEntity(
    val id: Long = 0,
    val profileId: Long,
    val key: String,
    val name: String,
    val sortIndex: Int,
)
