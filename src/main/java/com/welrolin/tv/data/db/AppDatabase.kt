/*
 * Declares the Room database over twelve entity tables at schema version 4, with one DAO accessor
 * per area. Room generates the implementation, and exportSchema = false writes no schema file at
 * build time.
 */
package com.welrolin.tv.data.db

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(
    entities = [
        ChannelEntity::class,
        CategoryEntity::class,
        ProfileEntity::class,
        ProgrammeEntity::class,
        FavoriteEntity::class,
        RecentEntity::class,
        VodCategoryEntity::class,
        MovieEntity::class,
        SeriesEntity::class,
        EpisodeEntity::class,
        RecordingEntity::class,
        ScheduledRecordingEntity::class,
    ],
    version = 4,
    exportSchema = false,
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun contentDao(): ContentDao
    abstract fun profileDao(): ProfileDao
    abstract fun programmeDao(): ProgrammeDao
    abstract fun favoriteDao(): FavoriteDao
    abstract fun recentDao(): RecentDao
    abstract fun vodDao(): VodDao
    abstract fun recordingDao(): RecordingDao
}
