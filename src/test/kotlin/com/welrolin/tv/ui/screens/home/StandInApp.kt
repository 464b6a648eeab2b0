package com.welrolin.tv.ui.screens.home

import android.view.KeyEvent
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.core.os.bundleOf
import androidx.lifecycle.DEFAULT_ARGS_KEY
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.MutableCreationExtras
import com.welrolin.tv.data.db.ProfileType
import com.welrolin.tv.ui.screens.onboarding.AddProfileViewModel
import com.welrolin.tv.ui.theme.WelrolinTheme
import stubs.server.ProviderStandIn

/**
 * A view model from the activity's Hilt factory with navigation arguments [args], as a NavHost
 * destination gets it.
 */
internal inline fun <reified T : ViewModel> ComponentActivity.hiltVm(vararg args: Pair<String, Any?>): T {
    val extras = MutableCreationExtras(defaultViewModelCreationExtras).apply { set(DEFAULT_ARGS_KEY, bundleOf(*args)) }
    return ViewModelProvider.create(ViewModelStore(), defaultViewModelProviderFactory, extras)[T::class.java]
}

/** Adds the stand-in's Xtream account as the onboarding screen does, and waits until its channels are in. */
internal fun AndroidComposeTestRule<*, out ComponentActivity>.addStandInProfile(server: ProviderStandIn) {
    var done = false
    runOnUiThread {
        activity.hiltVm<AddProfileViewModel>().save(ProfileType.XTREAM, "Stand-in", server.baseUrl(), "tester", "secret123") { done = true }
    }
    waitUntil(30_000) { done }
}

/** Presses a remote key (down, then up) on the activity's window; a long press repeats the down once. */
internal fun AndroidComposeTestRule<*, out ComponentActivity>.pressKey(code: Int, longPress: Boolean = false) {
    runOnUiThread {
        activity.dispatchKeyEvent(KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0))
        if (longPress) activity.dispatchKeyEvent(KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 1))
        activity.dispatchKeyEvent(KeyEvent(0, 0, KeyEvent.ACTION_UP, code, 0))
    }
    waitForIdle()
}

/** Replaces what the activity's ComposeView shows (the rule can't set content MainActivity already set). */
internal fun AndroidComposeTestRule<*, out ComponentActivity>.show(content: @Composable () -> Unit) {
    runOnUiThread {
        val root = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ComposeView
        root.setContent { WelrolinTheme(content) }
    }
    waitForIdle()
}
