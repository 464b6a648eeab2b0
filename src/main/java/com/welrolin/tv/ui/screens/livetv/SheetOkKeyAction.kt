package com.welrolin.tv.ui.screens.livetv

/** Action taken for an OK key event in a sheet within one key session. */
internal enum class SheetOkKeyAction {
    ARM,
    RELEASE,
    /**
     * PASS lets the event through, while SWALLOW consumes it.
     */
    PASS,
    SWALLOW,
}
