package com.welrolin.tv.ui.screens.settings

/**
 * Ignores its argument and returns null for every input.
 * The parameter is never read, so its unused warning is suppressed.
 */
@Suppress("UNUSED_PARAMETER")
object NullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
