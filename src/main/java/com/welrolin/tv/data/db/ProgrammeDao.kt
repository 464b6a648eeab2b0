package com.welrolin.tv.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
interface ProgrammeDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(items: List<ProgrammeEntity>)

    @Query("DELETE FROM programmes WHERE profileId = :profileId")
    suspend fun deleteForProfile(profileId: Long)

    /**
     * Delete and inserts commit together, so readers never see a half-replaced guide, and a
     * failure rolls back to the old rows.
     */
    @Transaction
    suspend fun replaceForProfile(profileId: Long, items: List<ProgrammeEntity>) {
        deleteForProfile(profileId)
        // For example, 4500 items become three insertAll calls of 2000, 2000 and 500.
        items.chunked(2000).forEach { insertAll(it) }
    }

    /** The programme currently airing on a channel, if any. Returns null when none. */
    @Query(
        "SELECT * FROM programmes WHERE profileId = :profileId AND channelEpgId = :epgId " +
            "AND startMs <= :nowMs AND endMs > :nowMs LIMIT 1"
    )
    /**
     * endMs is exclusive, so a programme ending exactly at nowMs is no longer current.
     */
    suspend fun nowPlaying(profileId: Long, epgId: String, nowMs: Long): ProgrammeEntity?

    /** The next programme on a channel starting at or after [nowMs]. */
    @Query(
        "SELECT * FROM programmes WHERE profileId = :profileId AND channelEpgId = :epgId " +
            "AND startMs >= :nowMs ORDER BY startMs ASC LIMIT 1"
    )
    /**
     * A programme starting exactly at nowMs is returned by both this and nowPlaying.
     */
    suspend fun next(profileId: Long, epgId: String, nowMs: Long): ProgrammeEntity?

    /** Programmes not yet ended whose title matches [q], earliest first. */
    @Query(
        "SELECT * FROM programmes WHERE profileId = :profileId AND endMs > :nowMs " +
            "AND title LIKE '%' || :q || '%' ESCAPE '\\' ORDER BY startMs ASC"
    )
    /**
     * The caller escapes %, _ and \ in q with a backslash, so q matches literally as a substring.
     */
    suspend fun searchUpcoming(profileId: Long, q: String, nowMs: Long): List<ProgrammeEntity>

    /** All programmes airing within a time window for the given channels. */
    @Query(
        "SELECT * FROM programmes WHERE profileId = :profileId AND channelEpgId IN (:epgIds) " +
            "AND startMs < :toMs AND endMs > :fromMs ORDER BY startMs"
    )
    /**
     * Overlap test: programmes only partly inside the window are included.
     */
    suspend fun window(
        profileId: Long,
        epgIds: List<String>,
        fromMs: Long,
        toMs: Long,
    ): List<ProgrammeEntity>

    /**
     * Programmes ending exactly at beforeMs are kept.
     */
    @Query("DELETE FROM programmes WHERE profileId = :profileId AND endMs < :beforeMs")
    suspend fun prunePast(profileId: Long, beforeMs: Long)

    @Query("SELECT COUNT(*) FROM programmes WHERE profileId = :profileId")
    suspend fun count(profileId: Long): Int

    /** Latest programme end time cached for this profile (null if none). */
    @Query("SELECT MAX(endMs) FROM programmes WHERE profileId = :profileId")
    suspend fun maxEndMs(profileId: Long): Long?
}
