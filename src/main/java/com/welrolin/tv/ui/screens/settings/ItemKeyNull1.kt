package com.welrolin.tv.ui.screens.settings

/**
 * Ignores its argument and returns null for every input.
 */
object ItemKeyNull1 : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
