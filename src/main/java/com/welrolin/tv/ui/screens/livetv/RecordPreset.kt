package com.welrolin.tv.ui.screens.livetv

/** One labelled recording duration preset. */
data class RecordPreset(val label: String, val durationMs: Long)
