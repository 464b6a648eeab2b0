/*
 * Declares the queries on the recents table, each scoped to one profile, where an entry is
 * addressed by profileId, itemType and itemKey. The Flow methods emit a new list whenever the
 * table changes, with the newest lastWatchedAt first and at most limit rows.
 */
package com.welrolin.tv.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface RecentDao {

    /** Most-recent-first recents of any type for one profile. */
    @Query("SELECT * FROM recents WHERE profileId = :profileId ORDER BY lastWatchedAt DESC LIMIT :limit")
    fun observeRecentsAny(profileId: Long, limit: Int): Flow<List<RecentEntity>>

    /**
     * Same as observeRecentsAny but restricted to one itemType.
     */
    @Query("SELECT * FROM recents WHERE profileId = :profileId AND itemType = :itemType ORDER BY lastWatchedAt DESC LIMIT :limit")
    fun observeRecents(profileId: Long, itemType: String, limit: Int): Flow<List<RecentEntity>>

    /**
     * Returns null when the item has no recent entry.
     */
    @Query("SELECT * FROM recents WHERE profileId = :profileId AND itemType = :itemType AND itemKey = :itemKey LIMIT 1")
    suspend fun recentFor(profileId: Long, itemType: String, itemKey: String): RecentEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(recent: RecentEntity)

    /**
     * Update only the position/duration/lastWatchedAt of an existing entry, leaving its other
     * columns untouched.
     */
    @Query("UPDATE recents SET positionMs = :positionMs, durationMs = :durationMs, lastWatchedAt = :at " +
            "WHERE profileId = :profileId AND itemType = :itemType AND itemKey = :itemKey")
    /**
     * Changes only a row that already exists. With no matching row it does nothing, so a first
     * entry must come through upsert.
     */
    suspend fun updatePosition(profileId: Long, itemType: String, itemKey: String, positionMs: Long, durationMs: Long, at: Long)

    @Query("DELETE FROM recents WHERE profileId = :profileId AND itemType = :itemType AND itemKey = :itemKey")
    suspend fun deleteFor(profileId: Long, itemType: String, itemKey: String)

    /** Continue Watching: every recent but recordings (live channels have no position). */
    @Query("""SELECT * FROM recents WHERE profileId = :profileId AND itemType != 'RECORDING'
              ORDER BY lastWatchedAt DESC LIMIT :limit""")
    /**
     * Leaves out only rows whose itemType is exactly 'RECORDING'.
     */
    fun observeContinueRecents(profileId: Long, limit: Int): Flow<List<RecentEntity>>

    /** Wipe all of a profile's recents. */
    @Query("DELETE FROM recents WHERE profileId = :profileId")
    suspend fun deleteForProfile(profileId: Long)
}
