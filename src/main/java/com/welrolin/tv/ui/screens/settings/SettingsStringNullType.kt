/*
 * Content-type function that returns null for every item it gets.
 */
package com.welrolin.tv.ui.screens.settings

object SettingsStringNullType {
    operator fun invoke(item: Any?) = null
}
