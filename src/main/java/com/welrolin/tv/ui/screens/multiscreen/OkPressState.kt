package com.welrolin.tv.ui.screens.multiscreen

/**
 * Tracks the state of the current OK press: whether it is armed and whether it has
 * already fired its long-press action.
 */
internal class OkPressState {
    /** True while the OK press is armed. */
    var armed: Boolean = false

    /** True once the current press has already fired its long-press action. */
    var longPressFired: Boolean = false
}
