/*
 * Builds on DataFixture the repositories that the screens' view models use, including a
 * ProfileRepository that holds its own RecordingRepository and RecordScheduler. loadXtreamProfile
 * makes the fixture's profile active and runs the channel, guide and catalogue refreshes, stopping
 * the test if any of them fails. Tests then build view models over these repositories, register
 * them with owned, and wait on their state with await, which drives the main looper's clock. close
 * clears every owned view model before closing the data fixture.
 */
package com.welrolin.tv.ui.screens

import android.os.Looper
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStore
import com.welrolin.tv.data.DataFixture
import com.welrolin.tv.data.db.ProfileEntity
import com.welrolin.tv.data.epg.EpgRefreshResult
import com.welrolin.tv.data.epg.EpgRepository
import com.welrolin.tv.data.recording.HlsCaptureEngine
import com.welrolin.tv.data.recording.RecordingRepository
import com.welrolin.tv.data.recording.TsCaptureEngine
import com.welrolin.tv.data.repo.ContentRepository
import com.welrolin.tv.data.repo.FavoritesRepository
import com.welrolin.tv.data.repo.ProfileRepository
import com.welrolin.tv.data.repo.RefreshResult
import com.welrolin.tv.data.repo.VodRefreshResult
import com.welrolin.tv.data.repo.VodRepository
import com.welrolin.tv.di.AppModule
import com.welrolin.tv.recording.RecordScheduler
import java.io.Closeable
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/**
 * [DataFixture] with the repositories the screens' view models take, joined as the app's DI joins
 * them. View models made through [owned] are cleared on [close].
 */
class StandInFixture : Closeable {
    val data = DataFixture()
    val db = data.db
    val prefs = AppModule.provideAppPrefs(data.context)
    val vodRepository = VodRepository(db.vodDao(), db.profileDao(), data.xtream)
    val favoritesRepository = FavoritesRepository(db.favoriteDao())
    /**
     * ProfileRepository takes every per-profile DAO, along with a RecordingRepository that has its
     * own recording client and scheduler.
     */
    val profileRepository = ProfileRepository(
        db.profileDao(), db.contentDao(), db.favoriteDao(), db.recentDao(), db.programmeDao(), db.vodDao(), db.recordingDao(),
        AppModule.provideRecordingOkHttp().let { http ->
            RecordingRepository(
                data.context, db.recordingDao(), db.contentDao(), db.profileDao(), data.xtream, prefs,
                RecordScheduler(data.context, db.recordingDao()), TsCaptureEngine(http), HlsCaptureEngine(http),
            )
        },
        prefs,
    )
    /**
     * Holds only the view models passed to owned.
     */
    private val viewModels = ViewModelStore()

    /** Makes the stand-in's Xtream account the active profile and loads its channels, guide and catalogue. */
    fun loadXtreamProfile(): ProfileEntity = runBlocking {
        val profileDao = db.profileDao()
        val id = data.profile().id
        // The profile is made active before the refreshes, which then run on that profile.
        profileRepository.setActive(id)
        val content = ContentRepository(data.context, db.contentDao(), profileDao, data.http, data.xtream, prefs)
        // check throws IllegalStateException if a refresh does not return Success, which stops the
        // test early.
        check(content.refresh(profileDao.getById(id)!!) is RefreshResult.Success)
        check(EpgRepository(db.programmeDao(), profileDao, data.http).refresh(profileDao.getById(id)!!) is EpgRefreshResult.Success)
        check(vodRepository.refresh(profileDao.getById(id)!!) is VodRefreshResult.Success)
        // The row is read again so the result carries whatever the refreshes stored.
        profileDao.getById(id)!!
    }

    /**
     * The key joins the class name and the identity hash, so two models of the same class are kept
     * under separate keys.
     */
    fun <T : ViewModel> owned(vm: T): T = vm.also { viewModels.put("${it.javaClass.name}@${System.identityHashCode(it)}", it) }

    /** Runs the main looper and its clock, where view models collect and debounce, until [read] gives a value. */
    fun <T : Any> await(read: () -> T?): T {
        // A 10-second wall-clock limit.
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            // Each pass advances the virtual clock by 10 ms, so debounced and delayed main-looper
            // work comes due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            read()?.let { return it }
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(10)
        }
    }

    override fun close() {
        // Clearing the store ends each owned view model's scope before the database under it is
        // closed.
        viewModels.clear()
        data.close()
    }
}
