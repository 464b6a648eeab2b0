package com.welrolin.tv.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/**
 * Every query is scoped to one profile, and an entry is identified by (profileId, itemType,
 * itemKey).
 */
@Dao
interface RecentDao {

    /** Most-recent-first recents of any type for one profile. */
    @Query("SELECT * FROM recents WHERE profileId = :profileId ORDER BY lastAccessedAt DESC LIMIT :limit")
    fun observeRecentsAny(profileId: Long, limit: Int): Flow<List<RecentEntity>>

    @Query("SELECT * FROM recents WHERE profileId = :profileId AND itemType = :itemType ORDER BY lastAccessedAt DESC LIMIT :limit")
    fun observeRecents(profileId: Long, itemType: String, limit: Int): Flow<List<RecentEntity>>

    /**
     * Returns null when the profile has no such entry.
     */
    @Query("SELECT * FROM recents WHERE profileId = :profileId AND itemType = :itemType AND itemKey = :itemKey LIMIT 1")
    suspend fun recentFor(profileId: Long, itemType: String, itemKey: String): RecentEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(recent: RecentEntity)

    /**
     * Update only the position/duration/lastAccessedAt of an existing entry, leaving its other
     * columns untouched.
     */
    @Query("UPDATE recents SET positionMs = :positionMs, durationMs = :durationMs, lastAccessedAt = :at " +
            "WHERE profileId = :profileId AND itemType = :itemType AND itemKey = :itemKey")
    /**
     * Changes nothing and inserts nothing when no matching row exists. The caller must upsert
     * first.
     */
    suspend fun updatePosition(profileId: Long, itemType: String, itemKey: String, positionMs: Long, durationMs: Long, at: Long)

    @Query("DELETE FROM recents WHERE profileId = :profileId AND itemType = :itemType AND itemKey = :itemKey")
    suspend fun deleteFor(profileId: Long, itemType: String, itemKey: String)

    /** In-progress only: positionMs > 0 and not effectively at the end. */
    @Query("""SELECT * FROM recents WHERE profileId = :profileId AND positionMs > 0
              AND (durationMs = 0 OR positionMs < durationMs * 0.95)
              ORDER BY lastAccessedAt DESC LIMIT :limit""")
    /**
     * durationMs = 0 means the length is unknown, so any positive position counts. With durationMs
     * 100000, a position of 94999 is listed and 95000 is not.
     */
    fun observeContinueRecents(profileId: Long, limit: Int): Flow<List<RecentEntity>>

    /** Wipe all of a profile's recents. */
    @Query("DELETE FROM recents WHERE profileId = :profileId")
    suspend fun deleteForProfile(profileId: Long)
}
