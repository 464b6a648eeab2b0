package com.welrolin.tv.data.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * stableKey is unique within a profile and can repeat across profiles; (profileId,
 * seriesStableKey) is indexed for filtering.
 */
@Entity(
    tableName = "episodes",
    indices = [
        Index("profileId", "seriesStableKey"),
        Index(value = ["profileId", "stableKey"], unique = true),
    ],
)
data class EpisodeEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val profileId: Long,
    /** Chave do envelope da série (`SeriesEntity.stableKey`). */
    val seriesStableKey: String,
    val episodeId: Int,
    val season: Int,
    val episodeNum: Int,
    val title: String,
    val containerExtension: String?,
    val durationSecs: Int?,
    val plot: String?,
    val stableKey: String,
)
