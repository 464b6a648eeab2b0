/*
 * Serves as the result of a DisposableEffect: when the effect is disposed, it stops observing the
 * owner's lifecycle and releases the view model's tiles.
 */
package com.welrolin.tv.ui.screens.multiscreen

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class ObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val vm: MultiScreenViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
        // The observer is removed first, so none of its lifecycle events can arrive after the
        // tiles are released.
        vm.releaseTiles()
    }
}
