package com.welrolin.tv

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.welrolin.tv.player.runMainUntil
import com.welrolin.tv.ui.Screen
import java.io.File
import java.nio.file.Paths
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.server.ProviderStandIn

/**
 * MainActivity as a user runs it, on a TV-sized screen, with the provider stand-in on 127.0.0.1:
 * the base of the tests that go through the running app.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TV_SCREEN)
abstract class RunningAppTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    val server = ProviderStandIn(0, Paths.get("../stubs/server/data"))

    @Before fun startServer() = server.start()

    @After fun stopServer() = server.stop()

    /** The activity's own view models: the ones its screens use. */
    val models get() = ViewModelProvider(rule.activity)

    /**
     * The view model of type [T] that a screen on the back stack uses: navigation keeps one store
     * per entry in its own view model on the activity, which holds them in a private map.
     */
    inline fun <reified T : ViewModel> screenModel(): T? {
        val nav = rule.activity.viewModelStore.let { store -> store.keys().map { store[it] } }
            .first { it?.javaClass?.name == "androidx.navigation.NavControllerViewModel" }!!
        @Suppress("UNCHECKED_CAST")
        val stores = nav.javaClass.getDeclaredField("viewModelStores").apply { isAccessible = true }.get(nav) as Map<String, ViewModelStore>
        return stores.values.flatMap { store -> store.keys().mapNotNull { store[it] } }.filterIsInstance<T>().firstOrNull()
    }

    /** Waits for [done] while the main looper runs with Robolectric's clock, which the players' timers need. */
    fun awaitRunning(ms: Long = 30_000, done: () -> Boolean) = runMainUntil(ms = ms) { rule.waitForIdle(); done() }

    /** The remote's Back, as the activity gets it. */
    fun pressBack() {
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.waitForIdle()
    }

    fun waitForText(text: String, ms: Long = 20_000, substring: Boolean = false) =
        rule.waitUntil(ms) { rule.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

    /** Fills the onboarding screen's Xtream form with the stand-in's account, saves it and waits for [shows]. */
    fun addStandInProfile(name: String = "Stand-in", shows: String = "News") {
        waitForText("Add a profile")
        rule.onNodeWithText("Name").performTextInput(name)
        rule.onNodeWithText("Server").performTextInput(server.baseUrl())
        rule.onNodeWithText("Username").performTextInput("tester")
        rule.onNodeWithText("Password").performTextInput("secret123")
        rule.onNodeWithText("Save").performClick()
        // Home's category cards come from the channels the new profile loaded.
        waitForText(shows)
    }

    /** The rail comes first in the layout, before a screen's own text of the same name (Home's Sports card, say). */
    fun openFromRail(screen: Screen) = rule.onAllNodesWithText(screen.label).onFirst().performClick()

    /** Writes what the screen shows to target/screens/[name].png (needs native graphics on the class). */
    fun saveScreen(name: String) {
        rule.waitForIdle()
        val root = rule.activity.window.decorView
        val png = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(png))
        File("target/screens").mkdirs()
        File("target/screens/$name.png").outputStream().use { png.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
