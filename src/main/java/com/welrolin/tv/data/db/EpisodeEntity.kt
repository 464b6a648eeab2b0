package com.welrolin.tv.data.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Only id is unique, so stableKey and episodeId can repeat across profiles; profileId and
 * seriesStableKey are indexed for filtering.
 */
@Entity(
    tableName = "episodes",
    indices = [Index("profileId"), Index("seriesStableKey")],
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
