/*
 * Defines the Room row for the `movies` table; its three indices match those built by
 * MIGRATION_2_3 and MIGRATION_3_4, with stableKey unique within a profile.
 */
package com.welrolin.tv.data.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** A VOD movie item for one profile. Identity = stableKey within a profile. */
@Entity(
    tableName = "movies",
    indices = [
        Index(value = ["profileId"]),
        Index(value = ["profileId", "categoryKey"]),
        Index(value = ["profileId", "stableKey"], unique = true)
    ]
)
/**
 * An id of 0 lets Room assign the row id on insert; a second row with the same profileId and
 * stableKey breaks the unique index.
 */
data class MovieEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    val profileId: Long,
    val categoryKey: String,
    val streamId: Int,
    val name: String,
    val posterUrl: String?,
    val containerExtension: String?,
    val rating: String?,
    val year: Int?,
    val addedAtMs: Long?,
    val plot: String?,
    val detailFetchedAtMs: Long?,
    val isAdult: Boolean = false,
    val stableKey: String
)
