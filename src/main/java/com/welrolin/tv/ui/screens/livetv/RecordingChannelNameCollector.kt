/*
 * For each recording list, emits the channel name of the recording whose id equals recordingId, or
 * null when no recording matches.
 */
package com.welrolin.tv.ui.screens.livetv

import com.welrolin.tv.data.db.RecordingEntity
import kotlinx.coroutines.flow.FlowCollector

class RecordingChannelNameCollector(
    private val collector: FlowCollector<String?>,
    private val recordingId: Long?,
) : FlowCollector<List<RecordingEntity>> {
    override suspend fun emit(value: List<RecordingEntity>) {
        // If several recordings share the id, the first one wins.
        val recording = value.firstOrNull { it.id == recordingId }
        collector.emit(recording?.channelName)
    }
}
