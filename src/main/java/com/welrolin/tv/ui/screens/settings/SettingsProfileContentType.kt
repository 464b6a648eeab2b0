/*
 * Looks up the item at an index, then returns its content type.
 */
package com.welrolin.tv.ui.screens.settings

class SettingsProfileContentType(private val contentType: (Any?) -> Any?, private val items: List<*>) {
    operator fun invoke(index: Int): Any? = contentType(items[index])
}
