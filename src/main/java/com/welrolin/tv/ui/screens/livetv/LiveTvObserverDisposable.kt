package com.welrolin.tv.ui.screens.livetv

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * On dispose, unregisters the lifecycle observer, pauses the player and
 * suspends its retries.
 */
internal class LiveTvObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val vm: LiveTvViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        // The observer is removed before pausing, so lifecycle events after dispose no longer
        // reach it.
        lifecycleOwner.lifecycle.removeObserver(observer)
        vm.playerController.player.pause()
        vm.playerController.suspendRetries()
    }
}
