/*
 * Stores each profile's channel categories and channels and reads them back in order for lists,
 * lookups and search. A refresh swaps a profile's whole set through replaceAll. Readers either
 * take one-shot suspend snapshots or observe Flows that Room re-emits when these tables change.
 * Every query filters by profileId, so one profile's rows never appear in another's results.
 */
package com.welrolin.tv.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

@Dao
interface ContentDao {
    /**
     * Deletes come before inserts so old rows cannot clash with the unique (profileId, stableKey)
     * index. The transaction means a failing insert rolls the deletes back instead of leaving the
     * profile empty.
     */
    @Transaction
    suspend fun replaceAll(
        profileId: Long,
        categories: List<CategoryEntity>,
        channels: List<ChannelEntity>,
    ) {
        deleteCategories(profileId)
        deleteChannels(profileId)
        insertCategories(categories)
        insertChannels(channels)
    }

    /**
     * Uses the default conflict strategy, which aborts. A duplicate stableKey within one refresh
     * therefore throws and fails the whole replaceAll.
     */
    @Insert
    suspend fun insertCategories(items: List<CategoryEntity>)

    @Insert
    suspend fun insertChannels(items: List<ChannelEntity>)

    @Query("DELETE FROM channels WHERE profileId = :profileId")
    suspend fun deleteChannels(profileId: Long)

    @Query("DELETE FROM categories WHERE profileId = :profileId")
    suspend fun deleteCategories(profileId: Long)

    @Query("SELECT * FROM categories WHERE profileId = :profileId ORDER BY sortIndex")
    fun observeCategories(profileId: Long): Flow<List<CategoryEntity>>

    @Query("SELECT * FROM channels WHERE profileId = :profileId ORDER BY number")
    suspend fun allChannels(profileId: Long): List<ChannelEntity>

    @Query("SELECT * FROM channels WHERE profileId = :profileId ORDER BY number")
    fun observeAllChannels(profileId: Long): Flow<List<ChannelEntity>>

    @Query("SELECT * FROM channels WHERE profileId = :profileId AND categoryKey = :categoryKey ORDER BY number")
    fun observeChannels(profileId: Long, categoryKey: String): Flow<List<ChannelEntity>>

    /**
     * The unique index allows at most one match, so LIMIT 1 drops nothing.
     */
    @Query("SELECT * FROM channels WHERE profileId = :profileId AND stableKey = :stableKey LIMIT 1")
    suspend fun channelByStableKey(profileId: Long, stableKey: String): ChannelEntity?

    @Query("SELECT * FROM channels WHERE profileId = :profileId AND number = :number LIMIT 1")
    suspend fun byNumber(profileId: Long, number: Int): ChannelEntity?

    @Query("SELECT COUNT(*) FROM channels WHERE profileId = :profileId")
    suspend fun channelCount(profileId: Long): Int

    /**
     * The caller escapes %, _ and \ in q with a backslash, so q matches literally as a substring.
     * An empty q matches every channel in the profile.
     */
    @Query("SELECT * FROM channels WHERE profileId = :profileId AND name LIKE '%' || :q || '%' ESCAPE '\\'")
    suspend fun searchChannels(profileId: Long, q: String): List<ChannelEntity>

    /**
     * Matching on profileId as well as id means an id from another profile returns null.
     */
    @Query("SELECT * FROM channels WHERE profileId = :profileId AND id = :channelId LIMIT 1")
    suspend fun byId(profileId: Long, channelId: Long): ChannelEntity?
}
