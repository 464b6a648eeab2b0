package com.welrolin.tv.ui.screens.vodplayer

import android.app.Application
import android.content.Context
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.welrolin.tv.data.db.AppDatabase
import com.welrolin.tv.data.db.EpisodeEntity
import com.welrolin.tv.data.db.MovieEntity
import com.welrolin.tv.data.db.ProfileEntity
import com.welrolin.tv.data.db.ProfileType
import com.welrolin.tv.data.db.RecordingEntity
import com.welrolin.tv.data.db.SeriesEntity
import com.welrolin.tv.data.prefs.AppPrefs
import com.welrolin.tv.data.recording.HlsCaptureEngine
import com.welrolin.tv.data.recording.RecordingRepository
import com.welrolin.tv.data.recording.SINK_APP
import com.welrolin.tv.data.recording.TsCaptureEngine
import com.welrolin.tv.data.repo.ProfileRepository
import com.welrolin.tv.di.AppModule
import com.welrolin.tv.player.PlayerManager
import com.welrolin.tv.player.PlayerUiState
import com.welrolin.tv.player.awaitState
import com.welrolin.tv.player.registerDecoders
import com.welrolin.tv.player.runMainUntil
import com.welrolin.tv.recording.RecordScheduler
import java.io.File
import java.nio.file.Files
import java.nio.file.Paths
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.server.ProviderStandIn

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VodPlayerTest {
    private val server = ProviderStandIn(0, Paths.get("../stubs/server/data"))
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
    @get:Rule val compose = createComposeRule()
    private val store = ViewModelStore()
    private val xtream = AppModule.provideXtreamClient(AppModule.provideOkHttp())
    private var profileId = 0L
    private var longServer: ProviderStandIn? = null
    private lateinit var profiles: ProfileRepository

    @Before
    fun setUp() {
        server.start()
        registerDecoders()
        val prefs = AppPrefs(context)
        val recordingHttp = AppModule.provideRecordingOkHttp()
        val recordings = RecordingRepository(
            context, db.recordingDao(), db.contentDao(), db.profileDao(), xtream, prefs,
            RecordScheduler(context, db.recordingDao()), TsCaptureEngine(recordingHttp), HlsCaptureEngine(recordingHttp),
        )
        profiles = ProfileRepository(
            db.profileDao(), db.contentDao(), db.favoriteDao(), db.recentDao(), db.programmeDao(), db.vodDao(),
            db.recordingDao(), recordings, prefs,
        )
        profileId = io {
            profiles.addProfile(ProfileEntity(name = "Stand-in", type = ProfileType.XTREAM, source = server.baseUrl(), username = "tester", password = "secret123"))
        }
    }

    @After
    fun tearDown() {
        store.clear()
        db.close()
        server.stop()
        longServer?.stop()
    }

    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /** The player screen's view model for a route's itemKey and kind, as the NavHost hands them on. */
    private fun open(itemKey: String, kind: String): VodPlayerViewModel =
        ViewModelProvider(store, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = VodPlayerViewModel(
                context, PlayerManager(context), profiles, db.vodDao(), db.recentDao(), db.recordingDao(),
                xtream, SavedStateHandle(mapOf("itemKey" to itemKey, "kind" to kind)),
            ) as T
        })["$kind/$itemKey", VodPlayerViewModel::class.java]

    private fun movie(streamId: Int, name: String) = MovieEntity(
        profileId = profileId, categoryKey = "xtream:1", streamId = streamId, name = name, posterUrl = null,
        containerExtension = "mp4", rating = null, year = null, addedAtMs = null, plot = null,
        detailFetchedAtMs = null, stableKey = "xtream:$streamId",
    )

    /**
     * Makes active a profile on a second stand-in whose movies last 40 s: the usual 4 s file can't
     * hold a position worth resuming (over 30 s).
     */
    private fun longMovieProfile() {
        val data = Files.createTempDirectory("stand-in")
        val standIn = Paths.get("../stubs/server/data").toAbsolutePath()
        Files.walk(standIn).use { files ->
            for (file in files) {
                val copy = data.resolve(standIn.relativize(file).toString())
                if (Files.isDirectory(file)) Files.createDirectories(copy)
                else if (file.fileName.toString() != "movie.mp4") Files.createSymbolicLink(copy, file)
            }
        }
        javaClass.getResourceAsStream("movie-40s.mp4")!!.use { Files.copy(it, data.resolve("media/movie.mp4")) }
        val url = ProviderStandIn(0, data).also { longServer = it; it.start() }.baseUrl()
        profileId = io {
            profiles.addProfile(ProfileEntity(name = "Long", type = ProfileType.XTREAM, source = url, username = "tester", password = "secret123"))
        }
    }

    private fun savedPositionMs(streamId: Int) = io { db.recentDao().recentFor(profileId, "MOVIE", "xtream:$streamId") }?.positionMs ?: 0L

    private fun recording(target: String) = io {
        db.recordingDao().insertRecording(
            RecordingEntity(
                profileId = profileId, channelStableKey = "xtream:1001", channelName = "News", title = "News at six",
                sink = SINK_APP, target = target, startedAtMs = 1_000L, status = "COMPLETED",
            ),
        )
    }

    @Test
    fun moviePlaysAndItsPositionIsSavedToRecents() {
        io { db.vodDao().insertMovies(listOf(movie(2001, "Stand-in Movie"))) }
        val vm = open("xtream:2001", "MOVIE")
        vm.playerController.awaitState { it == PlayerUiState.Playing }
        assertEquals("Stand-in Movie", vm.title.value)
        // The row is there from the moment the player opens, with nothing to resume yet.
        assertEquals(0L, io { db.recentDao().recentFor(profileId, "MOVIE", "xtream:2001") }!!.positionMs)
        vm.playerController.awaitState { it == PlayerUiState.Finished }
        // Played to the end: position 0 (watched) and the movie's duration are saved.
        runMainUntil { io { db.recentDao().recentFor(profileId, "MOVIE", "xtream:2001") }!!.durationMs > 0 }
        val saved = io { db.recentDao().recentFor(profileId, "MOVIE", "xtream:2001") }!!
        assertEquals(0L, saved.positionMs)
        assertEquals(4_000.0, saved.durationMs.toDouble(), 200.0)
    }

    @Test
    fun reopeningAMovieStartsAtThePositionSavedOnLeaving() {
        longMovieProfile()
        io { db.vodDao().insertMovies(listOf(movie(2001, "Long Movie"))) }
        val first = open("xtream:2001", "MOVIE")
        first.playerController.awaitState { it == PlayerUiState.Playing }
        first.seekBy(33_000)
        runMainUntil { first.playerController.positionMs() > 33_000 }
        store.clear()
        runMainUntil { savedPositionMs(2001) > 33_000 }
        val again = open("xtream:2001", "MOVIE")
        again.playerController.awaitState { it == PlayerUiState.Playing }
        assertTrue(again.playerController.positionMs() >= savedPositionMs(2001))
    }

    @Test
    fun episodePlaysUnderItsShowAndNumbers() {
        io {
            db.vodDao().insertSeries(listOf(SeriesEntity(profileId = profileId, categoryKey = "xtream:2", seriesId = 4001, name = "The Show", posterUrl = null, plot = null, rating = null, year = null, serverLastModifiedS = null, episodesFetchedAtMs = null, stableKey = "xtream:4001")))
            db.vodDao().insertEpisodes(listOf(EpisodeEntity(profileId = profileId, seriesStableKey = "xtream:4001", episodeId = 5012, season = 1, episodeNum = 2, title = "Second", containerExtension = "mp4", durationSecs = 4, plot = null, stableKey = "xtream:5012")))
        }
        val vm = open("xtream:5012", "EPISODE")
        vm.playerController.awaitState { it == PlayerUiState.Playing }
        compose.setContent { VodPlayerScreen(vm) }
        compose.onNodeWithText("The Show — S1E2").assertExists()
    }

    @Test
    fun finishedRecordingPlaysFromItsFile() {
        // A capture is a byte copy of the live TS stream, which the stand-in builds from these segments.
        val file = File(context.filesDir, "News_202601011800.ts")
        file.writeBytes(File("../stubs/server/data/media/seg0.ts").readBytes() + File("../stubs/server/data/media/seg1.ts").readBytes())
        val vm = open("rec:${recording(file.absolutePath)}", "RECORDING")
        vm.playerController.awaitState { it == PlayerUiState.Playing }
        assertEquals("News at six", vm.title.value)
    }

    @Test
    fun recordingWhoseFileIsGoneShowsWhy() {
        val vm = open("rec:${recording(File(context.filesDir, "gone.ts").absolutePath)}", "RECORDING")
        runMainUntil { vm.setupError.value != null }
        compose.setContent { VodPlayerScreen(vm) }
        compose.onNodeWithText("This recording's file is missing — it may have been deleted or its storage removed").assertExists()
    }
}
