/*
 * Room access to the profiles table. observeAll streams every profile ordered by id and re-emits
 * when the table changes, while the suspend methods read, insert, delete or update single rows.
 * Targeted UPDATE statements change only the named columns.
 */
package com.welrolin.tv.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ProfileDao {
    @Query("SELECT * FROM profiles ORDER BY id")
    fun observeAll(): Flow<List<ProfileEntity>>

    @Query("SELECT * FROM profiles WHERE id = :id")
    suspend fun getById(id: Long): ProfileEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(profile: ProfileEntity): Long

    @Delete
    suspend fun delete(profile: ProfileEntity)

    /**
     * epgUrl is written together with the timestamp, so passing null clears the stored EPG URL.
     */
    @Query("UPDATE profiles SET lastRefreshedAt = :at, epgUrl = :epgUrl WHERE id = :id")
    suspend fun markRefreshed(id: Long, at: Long, epgUrl: String?)

    /**
     * Passing null clears the override.
     */
    @Query("UPDATE profiles SET epgOverrideUrl = :url WHERE id = :id")
    suspend fun setEpgOverride(id: Long, url: String?)

    @Query("UPDATE profiles SET epgLastRefreshedAt = :at WHERE id = :id")
    suspend fun markEpgRefreshed(id: Long, at: Long)

    @Query("UPDATE profiles SET vodLastRefreshedAt = :at WHERE id = :id")
    suspend fun markVodRefreshed(id: Long, at: Long)
}
