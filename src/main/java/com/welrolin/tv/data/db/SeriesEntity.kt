package com.welrolin.tv.data.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Indexed on categoryKey so queries filtering by category avoid a full table scan.
 */
@Entity(
    tableName = "series",
    indices = [Index(value = ["categoryKey"])],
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
