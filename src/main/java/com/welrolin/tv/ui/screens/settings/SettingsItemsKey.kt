/*
 * Adapts a per-item key function to lookup by list index.
 */
package com.welrolin.tv.ui.screens.settings

class SettingsItemsKey(private val key: (Any?) -> Any?, private val items: List<*>) {
    operator fun invoke(index: Int): Any? = key(items[index])
}
