/*
 * Forwards each item passed in to toggleContinueFavorite on the HomeViewModel.
 */
package com.welrolin.tv.ui.screens.home

private class ToggleContinueFavoriteRef(private val receiver: HomeViewModel) : (ContinueItem) -> Unit {
    override fun invoke(item: ContinueItem) = receiver.toggleContinueFavorite(item)
}
