package com.welrolin.tv.ui.screens

import android.content.Context
import android.os.Looper
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStore
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.welrolin.tv.data.db.AppDatabase
import com.welrolin.tv.data.db.ProfileEntity
import com.welrolin.tv.data.db.ProfileType
import com.welrolin.tv.data.epg.EpgRefreshResult
import com.welrolin.tv.data.epg.EpgRepository
import com.welrolin.tv.data.prefs.AppPrefs
import com.welrolin.tv.data.recording.HlsCaptureEngine
import com.welrolin.tv.data.recording.RecordingRepository
import com.welrolin.tv.data.recording.TsCaptureEngine
import com.welrolin.tv.data.repo.ContentRepository
import com.welrolin.tv.data.repo.FavoritesRepository
import com.welrolin.tv.data.repo.ProfileRepository
import com.welrolin.tv.data.repo.RefreshResult
import com.welrolin.tv.data.repo.VodRefreshResult
import com.welrolin.tv.data.repo.VodRepository
import com.welrolin.tv.data.xtream.XtreamClient
import com.welrolin.tv.recording.RecordScheduler
import java.io.Closeable
import java.nio.file.Paths
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.robolectric.Shadows.shadowOf
import stubs.server.ProviderStandIn

/**
 * The app's data layer as its DI module joins it, over an in-memory database, against the provider
 * stand-in (stubs/server). View models made here are cleared on [close].
 */
class StandInFixture : Closeable {
    val server = ProviderStandIn(0, Paths.get("../stubs/server/data")).apply { start() }
    private val context: Context = ApplicationProvider.getApplicationContext()
    val db: AppDatabase = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
    private val http = OkHttpClient()
    private val xtream = XtreamClient(http)
    val prefs = AppPrefs(context)
    val vodRepository = VodRepository(db.vodDao(), db.profileDao(), xtream)
    val favoritesRepository = FavoritesRepository(db.favoriteDao())
    val profileRepository = ProfileRepository(
        db.profileDao(), db.contentDao(), db.favoriteDao(), db.recentDao(), db.programmeDao(), db.vodDao(), db.recordingDao(),
        RecordingRepository(
            context, db.recordingDao(), db.contentDao(), db.profileDao(), xtream, prefs,
            RecordScheduler(context, db.recordingDao()), TsCaptureEngine(http), HlsCaptureEngine(http),
        ),
        prefs,
    )
    private val viewModels = ViewModelStore()

    /** Adds the stand-in's Xtream account as the active profile and loads its channels, guide and catalogue. */
    fun loadXtreamProfile(): ProfileEntity = runBlocking {
        val profileDao = db.profileDao()
        val id = profileRepository.addProfile(
            ProfileEntity(name = "Stand-in", type = ProfileType.XTREAM, source = server.baseUrl(), username = "tester", password = "secret123"),
        )
        check(ContentRepository(context, db.contentDao(), profileDao, http, xtream, prefs).refresh(profileDao.getById(id)!!) is RefreshResult.Success)
        check(EpgRepository(db.programmeDao(), profileDao, http).refresh(profileDao.getById(id)!!) is EpgRefreshResult.Success)
        check(vodRepository.refresh(profileDao.getById(id)!!) is VodRefreshResult.Success)
        profileDao.getById(id)!!
    }

    fun <T : ViewModel> owned(vm: T): T = vm.also { viewModels.put("${it.javaClass.name}@${System.identityHashCode(it)}", it) }

    /** Runs the main looper until [read] gives a value (view models collect on the main thread). */
    fun <T : Any> await(read: () -> T?): T {
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            read()?.let { return it }
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(10)
        }
    }

    override fun close() {
        viewModels.clear()
        db.close()
        server.stop()
    }
}
