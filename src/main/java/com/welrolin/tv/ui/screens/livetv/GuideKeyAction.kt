package com.welrolin.tv.ui.screens.livetv

/**
 * What the guide grid should do for a given key event.
 */
enum class GuideKeyAction {
    /**
     * Flips between paused and playing; one action covers both directions.
     */
    TOGGLE_PAUSE,

    OPEN_RECORD_SHEET,

    /** Swallow the key without any action. */
    NONE,
}
