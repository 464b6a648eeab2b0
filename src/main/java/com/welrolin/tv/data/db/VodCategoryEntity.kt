/*
 * Room table row for a category scoped to one profile and kind.
 */
package com.welrolin.tv.data.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The composite index serves lookups filtering by profileId alone or by profileId and kind
 * together; id 0 lets Room generate the key on insert.
 */
@Entity(tableName = "vod_categories", indices = [Index("profileId", "kind")])
data class VodCategoryEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val profileId: Long,
    val kind: String,
    val key: String,
    val name: String,
    val sortIndex: Int,
)
