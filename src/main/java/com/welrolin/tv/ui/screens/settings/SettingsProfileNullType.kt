/*
 * Content-type function that returns null whatever item it gets.
 */
package com.welrolin.tv.ui.screens.settings

object SettingsProfileNullType {
    operator fun invoke(item: Any?) = null
}
