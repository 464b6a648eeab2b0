package com.welrolin.tv.ui.screens.livetv

import android.os.Looper
import android.view.KeyEvent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performTouchInput
import com.welrolin.tv.MainActivity
import com.welrolin.tv.player.PlayerUiState
import com.welrolin.tv.player.registerDecoders
import com.welrolin.tv.ui.screens.home.addStandInProfile
import com.welrolin.tv.ui.screens.home.hiltVm
import com.welrolin.tv.ui.screens.home.pressKey
import com.welrolin.tv.ui.screens.home.show
import java.nio.file.Paths
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.ProviderStandIn

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
class LiveTvScreenTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()
    private val server = ProviderStandIn(0, Paths.get("../stubs/server/data"))
    private lateinit var live: LiveTvViewModel

    @Before fun start() {
        server.start()
        registerDecoders()
    }

    @After fun stop() = server.stop()

    /** Runs the main looper, its fake clock with it, until [done] holds. */
    private fun await(timeoutMs: Long = 30_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            compose.waitForIdle()
            Thread.sleep(10)
        }
    }

    private fun shows(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /** Live TV opened with no channel argument, once the stand-in's channels and guide are in. */
    private fun openLiveTv() {
        compose.addStandInProfile(server)
        compose.runOnUiThread { live = compose.activity.hiltVm("channelId" to -1L) }
        compose.show { LiveTvScreen(live) }
        await { live.bannerEpg.value?.now != null && live.playerController.state.value == PlayerUiState.Playing }
    }

    @Test
    fun playsWithNowAndNextZapsAndTunesByNumber() {
        openLiveTv()
        assertTrue(shows("1  News 24"))
        assertTrue(shows("Now  ") && shows(live.bannerEpg.value!!.now!!.title))
        compose.pressKey(KeyEvent.KEYCODE_DPAD_UP)
        assertEquals("World Report", live.currentChannel.value?.name)
        compose.pressKey(KeyEvent.KEYCODE_5)
        assertTrue(compose.onAllNodesWithText("5").fetchSemanticsNodes().isNotEmpty())
        await { live.currentChannel.value?.number == 5 }
        assertEquals("Football Live", live.currentChannel.value?.name)
        // Holding OK opens the Record Now sheet for the tuned channel.
        compose.pressKey(KeyEvent.KEYCODE_DPAD_CENTER, longPress = true)
        assertTrue(shows("Record Football Live"))
    }

    @Test
    fun guideShowsProgrammesPagesAndSchedulesAFutureOne() {
        openLiveTv()
        compose.pressKey(KeyEvent.KEYCODE_DPAD_DOWN)
        await { live.guideData.value.rows.isNotEmpty() }
        val row = live.guideData.value.rows.first { it.channel.id == live.currentChannel.value!!.id }
        assertTrue(shows(row.programmes.first().title))
        // Right along the tuned row reaches its last programme; one more pages half an hour on.
        val start = live.guideWindowStartMs.value
        repeat(8) { if (live.guideWindowStartMs.value == start) compose.pressKey(KeyEvent.KEYCODE_DPAD_RIGHT) }
        await { live.guideData.value.windowStartMs == start + 1_800_000L }
        // A held OK on a programme yet to start schedules it.
        val future = live.guideData.value.rows.flatMap { it.programmes }.first { it.startMs > System.currentTimeMillis() }
        compose.onAllNodesWithText(future.title).onFirst().performTouchInput { longClick() }
        val profileId = live.activeProfile.value!!.id
        await { runBlocking { live.recordingRepository.observeSchedules(profileId).first() }.isNotEmpty() }
        assertTrue(shows("Scheduled: ${future.title}"))
    }
}
