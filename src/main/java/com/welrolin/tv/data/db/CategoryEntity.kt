package com.welrolin.tv.data.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** A channel category, stored with its ordinal position. */
@Entity(tableName = "categories", indices = [Index("profileId")])
data class CategoryEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val profileId: Long,
    val key: String,
    val name: String,
    val sortIndex: Int,
)
