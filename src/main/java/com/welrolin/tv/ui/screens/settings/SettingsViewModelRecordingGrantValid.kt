package com.welrolin.tv.ui.screens.settings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

/**
 * Passes on the latest string; the Int flow is ignored and only makes the result emit again.
 */
internal fun recordingGrantValid(values: Flow<String?>, ticks: Flow<Int>): Flow<String?> =
    combine(values, ticks) { value, _ -> value }
