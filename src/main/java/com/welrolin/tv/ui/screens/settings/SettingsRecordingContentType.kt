/*
 * Resolves the item at an index, then applies the content-type function.
 */
package com.welrolin.tv.ui.screens.settings

class SettingsRecordingContentType(private val contentType: (Any?) -> Any?, private val items: List<*>) {
    operator fun invoke(index: Int): Any? = contentType(items[index])
}
