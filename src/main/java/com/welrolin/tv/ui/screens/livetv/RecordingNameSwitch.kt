/*
 * Maps a (profileId, recordingId) pair to a flow of that recording's channel name, re-read from
 * the profile's recordings each time they change.
 */
package com.welrolin.tv.ui.screens.livetv

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/** Switches to the channel name of the active recording; no recording gives null. */
internal class RecordingNameSwitch(private val model: LiveTvViewModel) {
    suspend operator fun invoke(
        collector: FlowCollector<String?>,
        value: Pair<Long, Long?>,
    ) {
        val (profileId, recordingId) = value
        val flow: Flow<String?> = if (recordingId == null) {
            flowOf<String?>(null)
        } else {
            // An id missing from the list, or a matching row whose channelName is null, also gives
            // null.
            model.recordingRepository
                .observeRecordings(profileId)
                .map { rows -> rows.firstOrNull { it.id == recordingId }?.channelName }
        }
        collector.emitAll(flow)
    }
}
