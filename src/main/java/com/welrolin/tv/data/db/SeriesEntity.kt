package com.welrolin.tv.data.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Indexed on (profileId, categoryKey) so queries filtering by category avoid a full table scan;
 * stableKey is unique within a profile.
 */
@Entity(
    tableName = "series",
    indices = [
        Index(value = ["profileId"]),
        Index(value = ["profileId", "categoryKey"]),
        Index(value = ["profileId", "stableKey"], unique = true),
    ],
)
/**
 * Time fields differ in units: serverLastModifiedS is seconds, episodesFetchedAtMs milliseconds.
 */
data class SeriesEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val profileId: Long,
    val categoryKey: String,
    val seriesId: Int,
    val name: String,
    val posterUrl: String?,
    val plot: String?,
    val rating: String?,
    val year: Int?,
    val serverLastModifiedS: Long?,
    val episodesFetchedAtMs: Long?,
    val stableKey: String,
)
