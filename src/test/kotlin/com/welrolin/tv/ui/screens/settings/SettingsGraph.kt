package com.welrolin.tv.ui.screens.settings

import android.content.Context
import android.os.Looper
import com.welrolin.tv.data.DataFixture
import com.welrolin.tv.data.db.AppDatabase
import com.welrolin.tv.data.epg.EpgRepository
import com.welrolin.tv.data.recording.HlsCaptureEngine
import com.welrolin.tv.data.recording.RecordingRepository
import com.welrolin.tv.data.recording.TsCaptureEngine
import com.welrolin.tv.data.repo.ContentRepository
import com.welrolin.tv.data.repo.ProfileRepository
import com.welrolin.tv.data.repo.VodRepository
import com.welrolin.tv.data.update.UpdateChecker
import com.welrolin.tv.di.AppModule
import com.welrolin.tv.recording.RecordScheduler
import java.net.BindException
import java.nio.file.Path
import java.nio.file.Paths
import org.robolectric.Shadows.shadowOf
import stubs.server.ProviderStandIn

/** The app's own classes joined as AppModule joins them, over [DataFixture]'s database and stand-in. */
class SettingsGraph(val f: DataFixture = DataFixture()) {
    val context: Context = f.context
    val db: AppDatabase = f.db
    val prefs = AppModule.provideAppPrefs(context)
    val scheduler = RecordScheduler(context, db.recordingDao())
    val recordingRepository = AppModule.provideRecordingOkHttp().let { rec ->
        RecordingRepository(
            context, db.recordingDao(), db.contentDao(), db.profileDao(), f.xtream, prefs, scheduler,
            TsCaptureEngine(rec), HlsCaptureEngine(rec),
        )
    }
    val profileRepository = ProfileRepository(
        db.profileDao(), db.contentDao(), db.favoriteDao(), db.recentDao(), db.programmeDao(),
        db.vodDao(), db.recordingDao(), recordingRepository, prefs,
    )

    fun viewModel() = SettingsViewModel(
        context, profileRepository,
        ContentRepository(context, db.contentDao(), db.profileDao(), f.http, f.xtream, prefs),
        EpgRepository(db.programmeDao(), db.profileDao(), f.http),
        VodRepository(db.vodDao(), db.profileDao(), f.xtream),
        recordingRepository, scheduler, db.profileDao(), db.contentDao(), db.vodDao(),
        db.recordingDao(), db.recentDao(), prefs, UpdateChecker(f.http),
    )

    companion object {
        val data: Path = Paths.get("../stubs/server/data")

        /** Runs the main looper until [read] gives a value (coroutines on IO and Room threads run meanwhile). */
        fun <T : Any> await(timeoutMs: Long = 20_000, read: () -> T?): T {
            val end = System.currentTimeMillis() + timeoutMs
            while (true) {
                shadowOf(Looper.getMainLooper()).idle()
                read()?.let { return it }
                check(System.currentTimeMillis() < end) { "timed out" }
                Thread.sleep(20)
            }
        }

        /** Lets queued work run for [ms], for checks that something did not happen. */
        fun settle(ms: Long = 1_500) {
            val end = System.currentTimeMillis() + ms
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
        }

        /**
         * The stand-in as https://releases.example (port 443; the surefire argLine maps the host and
         * trusts its certificate). Another test JVM may hold the port for a moment: wait for it.
         */
        fun startReleasesHost(dataDir: Path = data): ProviderStandIn {
            val server = ProviderStandIn(0, dataDir)
            val end = System.currentTimeMillis() + 120_000
            while (true) {
                try {
                    server.startHttps(443, data.resolve("releases.p12"), "standin".toCharArray())
                    return server
                } catch (e: BindException) {
                    if (System.currentTimeMillis() > end) throw e
                    Thread.sleep(250)
                }
            }
        }
    }
}
