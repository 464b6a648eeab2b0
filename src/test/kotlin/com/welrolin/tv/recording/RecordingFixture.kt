/*
 * Assembles the recording stack over an in-memory Room database and a ProviderStandIn server, with
 * the repository, scheduler and reconciler all sharing one recording DAO so tests and production
 * code see the same rows. A test first creates a channel with channel, then drives the system
 * through await. On each pass, await hands every started service intent to a single
 * RecordingService, idles the main looper and polls a suspend probe on the IO dispatcher. close
 * must run after each test: it destroys the service if one was made, closes the database and stops
 * the server.
 */
package com.welrolin.tv.recording

import android.app.AlarmManager
import android.app.Application
import android.os.Looper
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.welrolin.tv.data.db.AppDatabase
import com.welrolin.tv.data.db.ChannelEntity
import com.welrolin.tv.data.db.ProfileEntity
import com.welrolin.tv.data.db.ProfileType
import com.welrolin.tv.data.prefs.AppPrefs
import com.welrolin.tv.data.recording.HlsCaptureEngine
import com.welrolin.tv.data.recording.RecordingRepository
import com.welrolin.tv.data.recording.TsCaptureEngine
import com.welrolin.tv.di.AppModule
import java.nio.file.Paths
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.server.ProviderStandIn

/** The recording parts joined as the app joins them, over an in-memory DB and the stand-in server. */
class RecordingFixture {
    val app: Application = ApplicationProvider.getApplicationContext()
    val server = ProviderStandIn(0, Paths.get("../stubs/server/data")).apply { start() }
    val db = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).build()
    val dao = db.recordingDao()
    val prefs = AppPrefs(app)
    val scheduler = RecordScheduler(app, dao)
    /**
     * One client is shared by both capture engines below, while the Xtream client gets its own
     * from provideOkHttp.
     */
    private val http = AppModule.provideRecordingOkHttp()
    val repo = RecordingRepository(
        app, dao, db.contentDao(), db.profileDao(), AppModule.provideXtreamClient(AppModule.provideOkHttp()), prefs, scheduler,
        TsCaptureEngine(http), HlsCaptureEngine(http),
    )
    val reconciler = RecordingReconciler(dao, scheduler)
    /**
     * Shadow of the real AlarmManager, so tests can read and fire the alarms RecordScheduler sets.
     */
    val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
    /**
     * Stays null until the first started intent is delivered, and then that one instance receives
     * every later intent.
     */
    var service: RecordingService? = null
    /**
     * Incremented before each onStartCommand, so every delivery gets a new id starting at 1.
     */
    private var startId = 0

    fun close() {
        // Safe-call: a test that never started the service has nothing to destroy.
        service?.onDestroy()
        db.close()
        server.stop()
    }

    /**
     * Blocks the calling thread until the suspend block finishes on Dispatchers.IO, keeping DAO
     * calls off the main thread.
     */
    fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /** A new profile on the stand-in with one live channel: Xtream stream [id], or an M3U entry at [url]. */
    fun channel(id: String, url: String? = null): Pair<ProfileEntity, ChannelEntity> = io {
        // No url means an Xtream profile; a url means an M3U_URL profile whose channel plays from
        // that url.
        val type = if (url == null) ProfileType.XTREAM else ProfileType.M3U_URL
        val profile = ProfileEntity(name = "Stand-in", type = type, source = server.baseUrl(), username = "tester", password = "secret123")
        // insert returns the new row id, and copy gives the returned profile that id for the
        // caller.
        val saved = profile.copy(id = db.profileDao().insert(profile))
        // The stable key is "xtream:$id" whatever the profile type, so the lookup below finds the
        // row for M3U profiles too; an Xtream channel stores an empty url.
        db.contentDao().insertChannels(listOf(ChannelEntity(0, saved.id, "c", 1, "Channel $id", null, null, url.orEmpty(), "xtream:$id")))
        // The !! fails the test at once if the inserted channel cannot be read back.
        saved to db.contentDao().channelByStableKey(saved.id, "xtream:$id")!!
    }

    /** Hands each service intent the app started to RecordingService, as the system does. */
    private fun deliverStartedServices() {
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return
            // The first intent builds the service and sets its coordinator, DAO and prefs by hand
            // to the fixture's objects; later intents reuse it.
            val target = service ?: Robolectric.buildService(RecordingService::class.java, intent).get().also {
                it.coordinator = repo
                it.recordingDao = dao
                it.appPrefs = prefs
                service = it
            }
            target.onStartCommand(intent, 0, ++startId)
        }
    }

    /** Runs the main looper and the services until [probe] answers non-null. */
    fun <T> await(what: String, probe: suspend () -> T?): T {
        // A wall-clock limit of 90 seconds, checked after each probe, so a probe that answers on
        // the last pass still wins.
        val end = System.currentTimeMillis() + 90_000
        while (true) {
            deliverStartedServices()
            // Runs the work posted to the main looper, such as service callbacks, before probing.
            shadowOf(Looper.getMainLooper()).idle()
            io { probe() }?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            // Pauses 50 ms between passes so background capture and IO work can progress.
            Thread.sleep(50)
        }
    }

}
