/*
 * Checks that ProfileRepository.deleteProfile removes every row a profile owns across eleven
 * tables, along with its sports-include preferences. A second profile's data must stay intact, and
 * that profile must become the active one. The repositories are wired by hand from AppModule
 * providers and the Robolectric application context. A RecordingRepository is built from real
 * recording components because ProfileRepository takes one. Raw SQL on the IO dispatcher inserts
 * one row per table for each profile and counts them afterwards.
 */
package com.welrolin.tv.data.repo

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.welrolin.tv.data.db.AppDatabase
import com.welrolin.tv.data.db.ProfileEntity
import com.welrolin.tv.data.db.ProfileType
import com.welrolin.tv.data.recording.HlsCaptureEngine
import com.welrolin.tv.data.recording.RecordingRepository
import com.welrolin.tv.data.recording.TsCaptureEngine
import com.welrolin.tv.di.AppModule
import com.welrolin.tv.recording.RecordScheduler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ProfileRepositoryTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * The database comes from the app's own provider and is closed after each test. AppPrefs is
     * not reset between tests.
     */
    private val db: AppDatabase = AppModule.provideDatabase(context)

    @After
    fun close() {
        db.close()
    }

    @Test
    fun deletingAProfileRemovesWhatItOwnsAndActivatesAnother() = runBlocking {
        val prefs = AppModule.provideAppPrefs(context)
        val http = AppModule.provideRecordingOkHttp()
        // Here RecordingRepository serves only as a ProfileRepository dependency. Both capture
        // engines share the recording OkHttp client.
        val recordings = RecordingRepository(
            context, db.recordingDao(), db.contentDao(), db.profileDao(), AppModule.provideXtreamClient(AppModule.provideOkHttp()), prefs,
            RecordScheduler(context, db.recordingDao()), TsCaptureEngine(http), HlsCaptureEngine(http),
        )
        val profiles = ProfileRepository(
            db.profileDao(), db.contentDao(), db.favoriteDao(), db.recentDao(), db.programmeDao(),
            db.vodDao(), db.recordingDao(), recordings, prefs,
        )
        val keep = profiles.addProfile(ProfileEntity(name = "Keep", type = ProfileType.M3U_URL, source = "http://h/a.m3u"))
        val gone = profiles.addProfile(ProfileEntity(name = "Gone", type = ProfileType.XTREAM, source = "http://h"))
        // The profile added last is active, so the later check can see activation move from gone
        // to keep.
        assertEquals(gone, profiles.activeProfileId.first())
        // Each value is the tail of an INSERT whose single ? binds to the profile id. The entries
        // that give only VALUES rely on the table's declared column order, so a schema change to
        // favorites, recents or programmes breaks those lines.
        val rows = mapOf(
            "categories" to "(profileId, `key`, name, sortIndex) VALUES (?, 'news', 'News', 0)",
            "channels" to "(profileId, categoryKey, number, name, streamUrl, stableKey) VALUES (?, 'news', 1, 'One', 'http://h/1', 'k')",
            "favorites" to "VALUES (?, 'CHANNEL', 'k', 1)",
            "recents" to "VALUES (?, 'CHANNEL', 'k', 'One', NULL, 1, 0, 0)",
            "programmes" to "VALUES (?, 'e', 0, 1, 't', NULL)",
            "vod_categories" to "(profileId, kind, `key`, name, sortIndex) VALUES (?, 'MOVIE', 'm', 'M', 0)",
            "movies" to "(profileId, categoryKey, streamId, name, isAdult, stableKey) VALUES (?, 'm', 1, 'Film', 0, 'movie:1')",
            "series" to "(profileId, categoryKey, seriesId, name, stableKey) VALUES (?, 's', 1, 'Show', 'series:1')",
            "episodes" to "(profileId, seriesStableKey, episodeId, season, episodeNum, title, stableKey) VALUES (?, 'series:1', 1, 1, 1, 'E1', 'ep:1')",
            "recordings" to "(profileId, channelStableKey, channelName, title, sink, target, startedAtMs, bytesWritten, durationMs, status) VALUES (?, 'k', 'One', 't', 'APP', '', 1, 0, 0, 'COMPLETED')",
            "scheduled_recordings" to "(profileId, channelStableKey, channelName, title, startMs, endMs, status) VALUES (?, 'k', 'One', 't', 1, 2, 'PENDING')",
        )
        // Raw SQL on the open helper lets every table be filled and counted the same way, by name.
        val sql = db.openHelper.writableDatabase
        // Counts are keyed by the same table names, so the expected maps are built from rows.keys
        // with 0 or 1.
        fun counts(id: Long) = rows.keys.associateWith { table ->
            sql.query("SELECT COUNT(*) FROM $table WHERE profileId = ?", arrayOf<Any>(id)).use { it.moveToFirst(); it.getInt(0) }
        }
        // Both profiles get identical rows, so a delete without a profileId filter would also
        // empty keep's tables.
        withContext(Dispatchers.IO) {
            for (id in listOf(keep, gone)) rows.forEach { (table, values) -> sql.execSQL("INSERT INTO $table $values", arrayOf<Any>(id)) }
        }
        // The same include key is set for both profiles, to show that deletion clears only gone's.
        prefs.setSportsInclude(keep, "news", true)
        prefs.setSportsInclude(gone, "news", true)

        // The entity is re-read from the DAO so that deleteProfile receives the stored row.
        profiles.deleteProfile(db.profileDao().getById(gone)!!)

        assertEquals(listOf(keep), profiles.observeProfiles().first().map { it.id })
        // With gone deleted, the remaining profile becomes active.
        assertEquals(keep, profiles.activeProfileId.first())
        withContext(Dispatchers.IO) {
            // Every table is empty for gone and still holds its one row for keep.
            assertEquals(rows.keys.associateWith { 0 }, counts(gone))
            assertEquals(rows.keys.associateWith { 1 }, counts(keep))
        }
        // The deleted profile's sports includes are cleared.
        assertTrue(prefs.sportsIncludes(gone).first().isEmpty())
        assertTrue("news" in prefs.sportsIncludes(keep).first()) // the prefs file outlives one test
    }

}
