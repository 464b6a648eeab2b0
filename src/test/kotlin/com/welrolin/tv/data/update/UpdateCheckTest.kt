/*
 * Tests the settings screen's update check through SettingsGraph, which builds the view model over
 * a local releases host. Each test starts that host and resets the stored switch and last-check
 * time, because the DataStore survives between tests. The After hook stops the host and closes the
 * graph's fixture. A successful check should set Available or UpToDate and record a check time. A
 * failed fetch, a disabled switch or a recent check should leave the status Unknown and the stored
 * time untouched.
 */
package com.welrolin.tv.data.update

import android.app.Application
import com.welrolin.tv.ui.screens.settings.SettingsGraph
import com.welrolin.tv.ui.screens.settings.SettingsGraph.Companion.await
import com.welrolin.tv.ui.screens.settings.SettingsGraph.Companion.settle
import java.nio.file.Files
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.ProviderStandIn

/** Settings' update check against the stand-in serving https://releases.example/version.json (versionCode 100). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UpdateCheckTest {
    private lateinit var releases: ProviderStandIn
    private lateinit var graph: SettingsGraph

    @Before fun setUp() {
        // The host starts before any view model is built, because opening settings triggers a
        // check.
        releases = SettingsGraph.startReleasesHost()
        graph = SettingsGraph()
        // The app's DataStore outlives a test: start as a fresh install does.
        runBlocking { graph.prefs.setUpdateCheckEnabled(true); graph.prefs.setLastUpdateCheckAtMs(0) }
    }

    @After fun tearDown() {
        releases.stop()
        graph.f.close()
    }

    /**
     * Reads the stored time of the last completed check, where 0 means none.
     */
    private fun lastCheck() = runBlocking { graph.prefs.lastUpdateCheckAtMs.first() }

    @Test fun openingSettingsShowsANewerVersionAndAnEqualOneAsUpToDate() {
        val vm = graph.viewModel()
        // await yields the lambda's value once it is non-null, so the cast also proves the status
        // is Available.
        val status = await { vm.updateStatus.value as? UpdateStatus.Available }
        assertEquals("1.1.0", status.versionName)
        // A successful check also stores a nonzero check time.
        await { lastCheck().takeIf { it > 0 } }

        // Raising the app's own versionCode to 100, the manifest's value, makes the offered
        // version equal to the installed one.
        graph.context.packageManager.let { pm ->
            shadowOf(pm).getInternalMutablePackageInfo(graph.context.packageName).longVersionCode = 100
        }
        val same = graph.viewModel()
        // The check is forced here because the time just recorded would otherwise throttle this
        // view model's automatic check.
        same.checkForUpdatesNow()
        await { same.updateStatus.value.takeIf { it == UpdateStatus.UpToDate } }
    }

    @Test fun aFailedFetchSaysNothingAndRecordsNoCheckTime() {
        // The same host without a manifest to serve: the fetch fails while port 443 stays ours.
        val bare = Files.createTempDirectory("releases")
        // Only these three files are copied, so the new host has no version.json to serve.
        for (f in listOf("api/player_api.json", "media/seg0.ts", "media/seg1.ts")) {
            Files.createDirectories(bare.resolve(f).parent)
            Files.copy(SettingsGraph.data.resolve(f), bare.resolve(f))
        }
        releases.stop()
        releases = SettingsGraph.startReleasesHost(bare)
        val vm = graph.viewModel()
        // settle lets the view model's launched check run before any state is read.
        settle()
        // updateChecking returning to false marks the attempt as finished.
        await { vm.updateChecking.value.takeIf { !it } }
        assertEquals(UpdateStatus.Unknown, vm.updateStatus.value)
        // A failed fetch must not count toward the 24-hour throttle.
        assertEquals(0L, lastCheck())
    }

    @Test fun noFetchWhenSwitchedOffOrWithin24Hours() {
        runBlocking { graph.prefs.setUpdateCheckEnabled(false) }
        val off = graph.viewModel()
        settle()
        assertEquals(UpdateStatus.Unknown, off.updateStatus.value)
        assertEquals(0L, lastCheck())

        // This check time lies one minute inside the interval, so the throttle still applies.
        val recent = System.currentTimeMillis() - UpdatePolicy.CHECK_INTERVAL_MS + 60_000
        runBlocking { graph.prefs.setUpdateCheckEnabled(true); graph.prefs.setLastUpdateCheckAtMs(recent) }
        val throttled = graph.viewModel()
        settle()
        assertEquals(UpdateStatus.Unknown, throttled.updateStatus.value)
        // The stored time is unchanged, which shows that no check ran and rewrote it.
        assertEquals(recent, lastCheck())
    }
}
