/*
 * Builds the app-wide singletons for Hilt's singleton component. The database is built first, and
 * each DAO provider takes that one AppDatabase and returns one of its DAOs. The Xtream client is
 * built over the unqualified OkHttpClient. Because each provider here is @Singleton, there is one
 * database, one prefs object and one instance of each client per application component. The
 * recording client is a second OkHttpClient, told apart from the first only by its @Named
 * qualifier.
 */
package com.welrolin.tv.di

import android.content.Context
import androidx.room.Room
import com.welrolin.tv.data.db.AppDatabase
import com.welrolin.tv.data.db.ContentDao
import com.welrolin.tv.data.db.FavoriteDao
import com.welrolin.tv.data.db.MIGRATION_1_2
import com.welrolin.tv.data.db.MIGRATION_2_3
import com.welrolin.tv.data.db.MIGRATION_3_4
import com.welrolin.tv.data.db.ProfileDao
import com.welrolin.tv.data.db.ProgrammeDao
import com.welrolin.tv.data.db.RecentDao
import com.welrolin.tv.data.db.RecordingDao
import com.welrolin.tv.data.db.VodDao
import com.welrolin.tv.data.prefs.AppPrefs
import com.welrolin.tv.data.xtream.XtreamClient
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Named
import javax.inject.Singleton
import okhttp3.OkHttpClient

/** App-wide singletons: the Room database and its DAOs, the prefs, and the HTTP clients. */
@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    /** Older database files are upgraded step by step to version 4 with the kept migrations. */
    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): AppDatabase =
        Room.databaseBuilder(context, AppDatabase::class.java, "welrolin.db")
            .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4)
            .build()

    /**
     * Every DAO below comes from the same AppDatabase instance, so they all read and write one
     * database file at schema version 4.
     */
    @Provides
    @Singleton
    fun provideProfileDao(db: AppDatabase): ProfileDao = db.profileDao()

    @Provides
    @Singleton
    fun provideContentDao(db: AppDatabase): ContentDao = db.contentDao()

    @Provides
    @Singleton
    fun provideFavoriteDao(db: AppDatabase): FavoriteDao = db.favoriteDao()

    @Provides
    @Singleton
    fun provideRecentDao(db: AppDatabase): RecentDao = db.recentDao()

    @Provides
    @Singleton
    fun provideProgrammeDao(db: AppDatabase): ProgrammeDao = db.programmeDao()

    @Provides
    @Singleton
    fun provideVodDao(db: AppDatabase): VodDao = db.vodDao()

    @Provides
    @Singleton
    fun provideRecordingDao(db: AppDatabase): RecordingDao = db.recordingDao()

    @Provides
    @Singleton
    fun provideAppPrefs(@ApplicationContext context: Context): AppPrefs = AppPrefs(context)

    @Provides
    @Singleton
    fun provideOkHttp(): OkHttpClient = OkHttpClient.Builder().build()

    /**
     * Takes the unqualified client from provideOkHttp, so Xtream API traffic shares that client's
     * connection pool with other unqualified users.
     */
    @Provides
    @Singleton
    fun provideXtreamClient(http: OkHttpClient): XtreamClient = XtreamClient(http)

    /** The capture engines' own client, apart from the one the app's API calls share. */
    @Provides
    @Singleton
    @Named("recording")
    fun provideRecordingOkHttp(): OkHttpClient = OkHttpClient.Builder().build()
}
