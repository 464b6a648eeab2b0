package com.welrolin.tv.ui.screens.settings

/**
 * The parameter is never read, so its unused warning is suppressed.
 */
@Suppress("UNUSED_PARAMETER")
object ItemKeyNull17 : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
