/*
 * Exercises the database opened through AppModule.provideDatabase, so the schema, DAO queries and
 * migrations run as the app uses them. open() remembers the instance so the @After hook can close
 * it. The tests cover favourite toggling, the continue-watching query and its mapping to routes,
 * and recording and schedule status queries. The last test upgrades a hand-built version 1 file.
 */
package com.welrolin.tv.data.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import com.welrolin.tv.data.repo.FavoritesRepository
import com.welrolin.tv.di.AppModule
import com.welrolin.tv.ui.screens.home.HomeMapping
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The database as AppModule opens it: the kept schema, the DAO SQL and the migrations. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AppDatabaseTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Stays null until open() runs; the safe call in close() lets a test that never opened the
     * database tear down without error.
     */
    private var opened: AppDatabase? = null

    private fun open(): AppDatabase = AppModule.provideDatabase(context).also { opened = it }

    @After
    fun close() {
        opened?.close()
    }

    /**
     * Builds a news channel for the given profile. key becomes its stableKey, which favourites and
     * recents refer to; number sets both its name and stream path, so 7 gives Channel 7.
     */
    private fun channel(profileId: Long, key: String, number: Int) = ChannelEntity(
        profileId = profileId, categoryKey = "news", number = number, name = "Channel $number",
        logoUrl = null, tvgId = null, streamUrl = "http://h/live/u/p/$number.ts", stableKey = key,
    )

    @Test
    fun favouritesToggleOnAndOff() = runBlocking {
        val db = open()
        // favorites.channels yields channel rows, so a channel with this stable key is stored
        // before it is favourited.
        db.contentDao().replaceAll(1, emptyList(), listOf(channel(1, "xtream:7", 7)))
        val favorites = FavoritesRepository(db.favoriteDao())
        // The same toggle call adds the favourite here and removes it the second time, leaving an
        // empty list.
        favorites.toggle(1, "CHANNEL", "xtream:7")
        assertEquals(listOf("xtream:7"), favorites.channels(1).first().map { it.stableKey })
        // Favourites are per profile, so profile 2 sees none of profile 1's.
        assertTrue(favorites.channels(2).first().isEmpty())
        favorites.toggle(1, "CHANNEL", "xtream:7")
        assertTrue(favorites.channels(1).first().isEmpty())
    }

    @Test
    fun continueWatchingListsChannelsAndMoviesButNotRecordings() = runBlocking {
        val db = open()
        db.contentDao().replaceAll(1, emptyList(), listOf(channel(1, "xtream:5", 5), channel(1, "xtream:9", 9)))
        val recents = db.recentDao()
        recents.upsert(RecentEntity(1, "CHANNEL", "xtream:9", "Channel 9", null, lastWatchedAt = 300))
        recents.upsert(RecentEntity(1, "MOVIE", "movie:3", "Film", null, lastWatchedAt = 200, positionMs = 60_000, durationMs = 600_000))
        // The recording has the latest lastWatchedAt (400) yet must not be listed; the other two
        // come back newest first, 300 then 200.
        recents.upsert(RecentEntity(1, "RECORDING", "rec:1", "Rec", null, lastWatchedAt = 400))
        val rows = recents.observeContinueRecents(1, 15).first()
        assertEquals(listOf("xtream:9", "movie:3"), rows.map { it.itemKey })

        // HomeMapping builds a channel route from the stored row id found by stable key, and a
        // movie route from its itemKey and kind.
        val items = HomeMapping.continueItems(rows, db.contentDao().allChannels(1), emptyList(), emptyList(), emptyList())
        val nine = db.contentDao().channelByStableKey(1, "xtream:9")!!
        // The database generates ids, so the expected route is built from the id read back rather
        // than a literal.
        assertTrue(nine.id > 0)
        assertEquals(listOf("livetv?channelId=${nine.id}", "vodplayer?itemKey=movie:3&kind=MOVIE"), items.map { it.navRoute })
    }

    @Test
    fun activeRecordingAndScheduleQueriesFindWrittenRows() = runBlocking {
        val dao = open().recordingDao()
        // The recording is inserted with status RECORDING, so both the any-profile query and the
        // profile-1 query must find it.
        val recId = dao.insertRecording(
            RecordingEntity(profileId = 1, channelStableKey = "xtream:7", channelName = "Seven", title = "Seven",
                sink = "APP", target = "", startedAtMs = 1_000, status = RecordingStatus.RECORDING.name),
        )
        assertEquals(recId, dao.activeRecordingAny()?.id)
        assertEquals(recId, dao.activeRecording(1)?.id)
        // Moving the status to COMPLETED takes the recording out of the active queries.
        dao.updateRecording(recId, "COMPLETED", "file.ts", 10, 5_000, endedAtMs = 6_000)
        assertNull(dao.activeRecordingAny())

        val schedId = dao.insertSchedule(
            ScheduledRecordingEntity(profileId = 1, channelStableKey = "xtream:7", channelName = "Seven",
                title = "Match", startMs = 10_000, endMs = 20_000, status = "PENDING"),
        )
        // This PENDING schedule starts at 10000. It is listed as pending and armed; at time 5000
        // it counts as future but not due, and at 10000 it becomes due.
        assertEquals(listOf(schedId), dao.observePendingSchedules(1).first().map { it.id })
        assertEquals(listOf(schedId), dao.armedSchedulesForProfile(1).map { it.id })
        assertEquals(listOf(schedId), dao.futureSchedules(5_000).map { it.id })
        assertTrue(dao.dueSchedules(5_000).isEmpty())
        assertEquals(listOf(schedId), dao.dueSchedules(10_000).map { it.id })
        // Once RUNNING, the schedule is no longer due even at its start time, and runningSchedules
        // lists it instead.
        dao.setStatus(schedId, "RUNNING")
        assertTrue(dao.dueSchedules(10_000).isEmpty())
        assertEquals(listOf(schedId), dao.runningSchedules().map { it.id })
    }

    @Test
    fun versionOneFileMigratesToFourAndKeepsItsChannels() = runBlocking {
        // The file is written by hand at the app's database path, so provideDatabase finds an
        // existing version 1 database and must migrate it.
        val file = context.getDatabasePath("welrolin.db").apply { parentFile!!.mkdirs() }
        // These tables have no stableKey column, and the favourite points at a stream URL; the
        // migration must turn both into stable keys.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { v1 ->
            listOf(
                "CREATE TABLE profiles (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name TEXT NOT NULL, type TEXT NOT NULL, source TEXT NOT NULL, username TEXT, password TEXT, epgUrl TEXT, lastRefreshedAt INTEGER)",
                "CREATE TABLE categories (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, profileId INTEGER NOT NULL, `key` TEXT NOT NULL, name TEXT NOT NULL, sortIndex INTEGER NOT NULL)",
                "CREATE INDEX index_categories_profileId ON categories (profileId)",
                "CREATE TABLE channels (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, profileId INTEGER NOT NULL, categoryKey TEXT NOT NULL, number INTEGER NOT NULL, name TEXT NOT NULL, logoUrl TEXT, tvgId TEXT, streamUrl TEXT NOT NULL)",
                "CREATE INDEX index_channels_profileId ON channels (profileId)",
                "CREATE INDEX index_channels_profileId_categoryKey ON channels (profileId, categoryKey)",
                "CREATE TABLE favorites (profileId INTEGER NOT NULL, itemType TEXT NOT NULL, itemKey TEXT NOT NULL, addedAt INTEGER NOT NULL, PRIMARY KEY(profileId, itemType, itemKey))",
                "CREATE TABLE recents (profileId INTEGER NOT NULL, itemType TEXT NOT NULL, itemKey TEXT NOT NULL, name TEXT NOT NULL, logoUrl TEXT, lastWatchedAt INTEGER NOT NULL, positionMs INTEGER NOT NULL, PRIMARY KEY(profileId, itemType, itemKey))",
                "INSERT INTO profiles (id, name, type, source, username, password) VALUES (1, 'Home', 'XTREAM', 'http://h', 'u', 'p')",
                "INSERT INTO categories (profileId, `key`, name, sortIndex) VALUES (1, 'news', 'News', 0)",
                "INSERT INTO channels (profileId, categoryKey, number, name, streamUrl) VALUES (1, 'news', 1, 'One', 'http://h/live/u/p/101.ts')",
                "INSERT INTO channels (profileId, categoryKey, number, name, streamUrl) VALUES (1, 'news', 2, 'Two', 'http://h/live/u/p/102.ts')",
                "INSERT INTO favorites VALUES (1, 'CHANNEL', 'http://h/live/u/p/102.ts', 5)",
                "INSERT INTO profiles (id, name, type, source) VALUES (2, 'List', 'M3U_URL', 'http://h/list.m3u')",
                "INSERT INTO channels (profileId, categoryKey, number, name, tvgId, streamUrl) VALUES (2, 'news', 1, 'BBC', ' BBC.One', 'http://h/bbc')",
            ).forEach(v1::execSQL)
            // Setting the file's version to 1 is what makes Room run the migrations from version 1
            // on open.
            v1.version = 1
        }
        val db = open()
        // Xtream channels take their key from the stream id in their URL, so a URL ending 101.ts
        // becomes xtream:101.
        assertEquals(listOf("xtream:101", "xtream:102"), db.contentDao().allChannels(1).map { it.stableKey })
        // The favourite stored by URL now resolves to channel Two, which shows the migration
        // rewrote it to the new key.
        assertEquals(listOf("Two"), db.favoriteDao().observeFavoriteChannels(1).first().map { it.name })
        assertEquals(ProfileType.XTREAM, db.profileDao().getById(1)?.type)
        // Keyed as ContentRepository keys an M3U channel (canonical tvg id), so its favourites survive a refresh.
        assertEquals(listOf("m3u:bbc.one"), db.contentDao().allChannels(2).map { it.stableKey })
    }
}
