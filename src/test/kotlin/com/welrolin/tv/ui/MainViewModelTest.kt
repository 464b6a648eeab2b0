/*
 * Tests MainViewModel's periodic guide check with the app's real ProfileRepository,
 * ContentRepository, EpgRepository and VodRepository taken from SettingsGraph. The test adds and
 * loads a profile, lets the first load refresh the guide, then backdates the stored refresh time
 * by 7 hours. It then advances the main looper's virtual clock to just before and just past
 * epgCadenceIntervalMs, counting refreshes through refreshTick.
 */
package com.welrolin.tv.ui

import android.app.Application
import android.os.Looper
import com.welrolin.tv.data.db.ProfileEntity
import com.welrolin.tv.data.db.ProfileType
import com.welrolin.tv.data.epg.EpgRepository
import com.welrolin.tv.data.repo.ContentRepository
import com.welrolin.tv.data.repo.VodRepository
import com.welrolin.tv.ui.screens.settings.SettingsGraph
import com.welrolin.tv.ui.screens.settings.SettingsGraph.Companion.await
import com.welrolin.tv.ui.screens.settings.SettingsGraph.Companion.settle
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** MainViewModel over the app's own repositories, its hourly guide check run on the main looper's virtual clock. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MainViewModelTest {
    private val graph = SettingsGraph()

    /**
     * The fixture owns the server and database and must be closed after each test.
     */
    @After fun close() = graph.f.close()

    @Test fun theHourlyCheckRefreshesAStaleGuideOfTheActiveProfile() {
        val f = graph.f
        // Both repositories use the fixture's client and the graph's database, so the view model
        // and the test read the same rows.
        val epg = EpgRepository(graph.db.programmeDao(), graph.db.profileDao(), f.http)
        val content = ContentRepository(graph.context, graph.db.contentDao(), graph.db.profileDao(), f.http, f.xtream, graph.prefs)
        // The profile as onboarding leaves it: added, active and its channels loaded.
        val id = runBlocking {
            val profile = ProfileEntity(name = "A", type = ProfileType.XTREAM, source = f.server.baseUrl(),
                username = "tester", password = "secret123")
            // addProfile returns the new id, and the channel load needs the profile copied with
            // that id.
            graph.profileRepository.addProfile(profile).also { content.refresh(profile.copy(id = it)) }
        }
        val vm = MainViewModel(graph.profileRepository, content, epg, VodRepository(graph.db.vodDao(), graph.db.profileDao(), f.xtream))
        // Its first load refreshes the guide at once; then the stored guide is made 7 hours old.
        await { epg.refreshTick.value.takeIf { it == 1 } }
        // 7 × 3,600,000 ms = 25,200,000 ms earlier than now.
        val stale = System.currentTimeMillis() - 7 * 3_600_000L
        runBlocking { graph.db.profileDao().markEpgRefreshed(id, stale) }
        // Waits until the view model's active profile reflects the backdated time, so the check
        // starts from a stale guide.
        await { vm.activeProfile.value?.takeIf { it.epgLastRefreshedAt == stale } }

        val looper = shadowOf(Looper.getMainLooper())
        // One second short of the interval: no refresh may happen yet.
        looper.idleFor(Duration.ofMillis(MainViewModel.epgCadenceIntervalMs - 1_000))
        // Lets pending work finish, so the count of 1 below is not read too early.
        settle()
        assertEquals(1, epg.refreshTick.value)
        looper.idleFor(Duration.ofSeconds(1))
        // The last second crosses the interval, so a second refresh runs and updates the stored
        // refresh time.
        await { epg.refreshTick.value.takeIf { it == 2 } }
        await { vm.activeProfile.value?.takeIf { it.epgLastRefreshedAt!! > stale } }
    }
}
