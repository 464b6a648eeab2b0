package com.welrolin.tv.ui.screens.livetv

import android.view.KeyEvent
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.welrolin.tv.RunningAppTest
import com.welrolin.tv.player.PlayerUiState
import com.welrolin.tv.player.registerDecoders
import com.welrolin.tv.ui.screens.home.pressKey
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LiveTvAppTest : RunningAppTest() {
    @Test
    fun opensFromHomePlaysZapsAndShowsTheGuide() {
        // Decoders are registered before the profile and player exist, so playback can reach
        // Playing.
        registerDecoders()
        addStandInProfile()
        // Home's category card opens Live TV on the first channel of the first category.
        rule.onNodeWithText("News").performClick()
        // screenModel may return null until the Live TV screen is on, so the check is null-safe.
        awaitRunning { screenModel<LiveTvViewModel>()?.playerController?.state?.value == PlayerUiState.Playing }
        val live = screenModel<LiveTvViewModel>()!!
        waitForText("1  News 24")
        // Up from channel 1 tunes World Report. The wait is over both the channel name and a new
        // Playing state, so a switch that has not finished playing does not pass.
        rule.pressKey(KeyEvent.KEYCODE_DPAD_UP)
        awaitRunning { live.currentChannel.value?.name == "World Report" && live.playerController.state.value == PlayerUiState.Playing }
        rule.pressKey(KeyEvent.KEYCODE_DPAD_DOWN)
        // DPAD_DOWN opens the guide. The wait is until World Report's row has programmes, and the
        // next line reads the first title from that row.
        awaitRunning { live.guideData.value.rows.any { it.channel.name == "World Report" && it.programmes.isNotEmpty() } }
        waitForText(live.guideData.value.rows.first { it.channel.name == "World Report" }.programmes.first().title)
        saveScreen("livetv-guide")
    }
}
