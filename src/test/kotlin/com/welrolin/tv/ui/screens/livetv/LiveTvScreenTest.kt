package com.welrolin.tv.ui.screens.livetv

import android.app.Application
import android.os.Looper
import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import com.welrolin.tv.player.PlayerUiState
import com.welrolin.tv.player.registerDecoders
import com.welrolin.tv.ui.screens.StandInFixture
import com.welrolin.tv.ui.screens.home.liveTvViewModel
import com.welrolin.tv.ui.screens.home.pressKey
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlarmManager

/**
 * The qualifiers give a TV-sized landscape screen, so the guide and banner lay out as on a device.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w960dp-h540dp")
class LiveTvScreenTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()
    private val standIn = StandInFixture()
    private lateinit var live: LiveTvViewModel

    @After fun close() = standIn.close()

    /** Runs the main looper, its fake clock with it, until [done] holds. */
    private fun await(done: () -> Boolean) {
        // The 30 s deadline is on wall-clock time, not the looper's fake clock.
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Advancing the paused main looper by 50 ms runs posts that are due, including delayed
            // ones such as player and guide timers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            compose.waitForIdle()
            // The short sleep gives IO and player threads real time to progress between looper
            // steps.
            Thread.sleep(10)
        }
    }

    /**
     * Substring matching lets texts such as "Now  " match inside a longer banner line.
     */
    private fun shows(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /** Live TV opened on News 24 of the stand-in, with its channels and guide loaded. */
    private fun openLiveTv() {
        registerDecoders()
        val profile = standIn.loadXtreamProfile()
        // byNumber looks up channel number 1 of the loaded profile. The test assumes that is News
        // 24.
        val news = runBlocking { standIn.db.contentDao().byNumber(profile.id, 1)!! }
        live = standIn.liveTvViewModel(news.id)
        compose.setContent { LiveTvScreen(live) }
        // Tests start only once both the current programme and playback are ready, so later
        // assertions do not race the first load.
        await { live.bannerEpg.value?.now != null && live.playerController.state.value == PlayerUiState.Playing }
    }

    @Test
    fun playsWithNowAndNextZapsAndTunesByNumber() {
        openLiveTv()
        // The banner shows the channel number and name separated by two spaces, the "Now" label
        // and the current title.
        assertTrue(shows("1  News 24") && shows("Now  ") && shows(live.bannerEpg.value!!.now!!.title))
        compose.pressKey(KeyEvent.KEYCODE_DPAD_UP)
        // After UP, the zap has already moved currentChannel when pressKey returns.
        assertEquals("World Report", live.currentChannel.value?.name)
        compose.pressKey(KeyEvent.KEYCODE_5)
        // The typed digit shows on screen before the tune happens. The channel then changes later,
        // which is why the next line waits.
        assertTrue(compose.onAllNodesWithText("5").fetchSemanticsNodes().isNotEmpty())
        await { live.currentChannel.value?.number == 5 }
        assertEquals("Football Live", live.currentChannel.value?.name)
        // Holding OK opens the Record Now sheet for the tuned channel.
        compose.pressKey(KeyEvent.KEYCODE_DPAD_CENTER, longPress = true)
        // A held OK opens the sheet named after the tuned channel, here channel 5.
        assertTrue(shows("Record Football Live"))
    }

    @Test
    fun guideShowsProgrammesPagesAndSchedulesAFutureOne() {
        openLiveTv()
        compose.pressKey(KeyEvent.KEYCODE_DPAD_DOWN)
        // DPAD_DOWN opens the guide. Rows load asynchronously, so the test waits for them.
        await { live.guideData.value.rows.isNotEmpty() }
        val row = live.guideData.value.rows.first { it.channel.id == live.currentChannel.value!!.id }
        assertTrue(shows(row.programmes.first().title))
        // Right along the tuned row reaches its last programme; one more pages half an hour on.
        val start = live.guideWindowStartMs.value
        // RIGHT is pressed at most 8 times and stops as soon as the window start moves. This way
        // focus walks to the row's last programme, and exactly one more press pages on.
        repeat(8) { if (live.guideWindowStartMs.value == start) compose.pressKey(KeyEvent.KEYCODE_DPAD_RIGHT) }
        // 1_800_000 ms is the half hour the guide pages by.
        await { live.guideData.value.windowStartMs == start + 1_800_000L }
        // A held OK on a programme yet to start schedules it (the device allows exact alarms).
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        // Picks the first guide programme that starts after the current wall-clock time, so the
        // long click schedules instead of recording now.
        val future = live.guideData.value.rows.flatMap { it.programmes }.first { it.startMs > System.currentTimeMillis() }
        compose.onAllNodes(hasText(future.title) and SemanticsMatcher.keyIsDefined(SemanticsActions.OnLongClick)).onFirst()
            .performSemanticsAction(SemanticsActions.OnLongClick)
        val profileId = live.activeProfile.value!!.id
        // The schedule is read back from the repository, which shows it was stored for the active
        // profile and not only shown.
        await { runBlocking { live.recordingRepository.observeSchedules(profileId).first() }.isNotEmpty() }
        // The confirmation text uses the scheduled programme's title.
        await { shows("Scheduled: ${future.title}") }
    }
}
