/*
 * Opens Multi-Screen from the running app's rail and checks that it shows one empty tile per
 * tileCap. Pressing OK on the focused tile opens the channel picker. The test then picks Sports
 * and then Sports Central, and waits for tile 0's leased player to reach Playing before saving a
 * screenshot.
 */
package com.welrolin.tv.ui.screens.multiscreen

import android.view.KeyEvent
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.welrolin.tv.RunningAppTest
import com.welrolin.tv.player.PlayerUiState
import com.welrolin.tv.player.registerDecoders
import com.welrolin.tv.ui.Screen
import com.welrolin.tv.ui.screens.home.pressKey
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MultiScreenAppTest : RunningAppTest() {
    @Test
    fun opensFromTheRailWithItsTilesAndAChannelPickedForATilePlays() {
        registerDecoders()
        addStandInProfile()
        openFromRail(Screen.MultiScreen)
        waitForText("Press OK to pick a channel")
        val multi = screenModel<MultiScreenViewModel>()!!
        // The number of placeholder texts must equal the view model's tileCap, so every tile
        // starts empty.
        assertEquals(multi.tileCap, rule.onAllNodesWithText("Press OK to pick a channel").fetchSemanticsNodes().size)
        // OK on the focused empty tile opens the picker: a category, then one of its channels.
        rule.pressKey(KeyEvent.KEYCODE_DPAD_CENTER)
        waitForText("Sports")
        rule.onNodeWithText("Sports").performClick()
        waitForText("3  Sports Central")
        rule.onNodeWithText("3  Sports Central").performClick()
        // Tile 0 has a lease only once a channel is assigned. The null-safe chain waits through
        // that.
        awaitRunning { multi.tiles.value[0].lease?.controller?.state?.value == PlayerUiState.Playing }
        assertEquals("Sports Central", multi.tiles.value[0].channel?.name)
        saveScreen("multiscreen")
    }
}
