package com.welrolin.tv.ui.screens.livetv

/** Action taken for an OK key event at the screen root within one key session. */
internal enum class RootOkKeyAction {
    ARM,
    FIRE_LONG_PRESS,
    CONSUME,
    FIRE_SHORT_PRESS,
    /**
     * A KeyUp that ends a session whose long press already fired.
     */
    RELEASE_AFTER_LONG_PRESS,
    IGNORE,
}
