/*
 * Runs the full app: it favourites a channel from Sports with a long press and plays a movie to
 * put it on Continue Watching. It then checks Home's rails and that their items open Live TV on
 * that channel and the VOD player on that movie. Running screens are confirmed by reading their
 * view models through screenModel in awaitRunning.
 */
package com.welrolin.tv.ui.screens.home

import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import com.welrolin.tv.RunningAppTest
import com.welrolin.tv.ui.Screen
import com.welrolin.tv.ui.screens.livetv.LiveTvViewModel
import com.welrolin.tv.ui.screens.vodplayer.VodPlayerViewModel
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeAppTest : RunningAppTest() {
    @Test
    fun homeShowsRailsOfAFavouriteAndAWatchedMovieAndOpensLiveTvAndThePlayer() {
        addStandInProfile()
        // A long press on a channel in Sports makes it a favourite; playing a movie puts it on Continue Watching.
        openFromRail(Screen.Sports)
        // Channel rows read as number, two spaces and name.
        waitForText("3  Sports Central")
        rule.onNodeWithText("3  Sports Central").performTouchInput { longClick() }
        waitForText("Added to Favorites")
        openFromRail(Screen.Movies)
        waitForText("Night Runner")
        rule.onNodeWithText("Night Runner").performClick()
        waitForText("Play")
        rule.onNodeWithText("Play").performClick()
        // The player is confirmed running by its view model's title rather than by anything on
        // screen.
        awaitRunning { screenModel<VodPlayerViewModel>()?.title?.value == "Night Runner" }
        pressBack()
        openFromRail(Screen.Home)
        // Each rail heading and item is waited for in turn.
        for (text in listOf("Continue Watching", "Night Runner", "Favorite Channels", "3  Sports Central", "Categories")) waitForText(text)
        saveScreen("home")

        // The favourite channel on Home opens Live TV tuned to it.
        rule.onNodeWithText("3  Sports Central").performClick()
        awaitRunning { screenModel<LiveTvViewModel>()?.currentChannel?.value?.name == "Sports Central" }
        // Back returns to Home, where the movie is opened again from Continue Watching.
        pressBack()
        waitForText("Night Runner")
        rule.onNodeWithText("Night Runner").performClick()
        awaitRunning { screenModel<VodPlayerViewModel>()?.title?.value == "Night Runner" }
    }
}
