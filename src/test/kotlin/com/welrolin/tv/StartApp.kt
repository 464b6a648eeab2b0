package com.welrolin.tv

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.io.File
import java.nio.file.Paths
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.server.ProviderStandIn

/**
 * The start: the provider stand-in on 127.0.0.1:8089, then MainActivity on a TV-sized screen under
 * Robolectric. After it settles, what the screen shows goes to app/target/start.png and
 * app/target/start.txt. Not part of the test run (the name matches no test pattern); run it with
 * `mvn -B -o test -Dtest=StartApp` from the repository root.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TV_SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val server = ProviderStandIn(8089, Paths.get("../stubs/server/data"))
        server.start()
        try {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            settle(8_000)
            val root = activity.window.decorView
            val png = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(png))
            File("target/start.png").outputStream().use { png.compress(Bitmap.CompressFormat.PNG, 100, it) }
            File("target/start.txt").writeText(screenText(root).joinToString("\n", postfix = "\n"))
        } finally {
            server.stop()
        }
    }
}

/** A 1920x1080 television screen. */
const val TV_SCREEN = "w960dp-h540dp-land-television-xhdpi"

/** Runs the main looper for [ms] of real time, so work on other threads can post back to it. */
fun settle(ms: Long) {
    val end = System.currentTimeMillis() + ms
    while (System.currentTimeMillis() < end) {
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }
}

/** The texts the Compose screens under [root] show, in layout order. */
fun screenText(root: View): List<String> {
    val out = mutableListOf<String>()
    fun collect(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
        node.config.getOrNull(SemanticsProperties.EditableText)?.takeIf { it.isNotEmpty() }?.let { out += "[${it.text}]" }
        node.children.forEach(::collect)
    }
    fun walk(view: View) {
        if (view is ViewRootForTest) collect(view.semanticsOwner.unmergedRootSemanticsNode)
        if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
    }
    walk(root)
    return out
}
