package com.welrolin.tv.ui.screens.livetv

/**
 * Per-key-session state of an OK press (one KeyDown ... KeyUp): whether the press is
 * armed and whether its long press already fired.
 */
internal class OkPressState {
    var armed: Boolean = false
    /**
     * Lets the later KeyUp tell a long press from a short one.
     */
    var longPressFired: Boolean = false
}
