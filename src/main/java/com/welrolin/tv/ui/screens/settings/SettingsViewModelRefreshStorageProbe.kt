package com.welrolin.tv.ui.screens.settings

// Bytes currently reported by the app sink probe.
internal fun SettingsViewModel.refreshStorageProbe(): Long? = appSinkBytesProbe()
