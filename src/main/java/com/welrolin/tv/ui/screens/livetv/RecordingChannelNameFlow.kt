/*
 * Maps the upstream recording lists to one channel name per list, using a new
 * RecordingChannelNameCollector for each collect call.
 */
package com.welrolin.tv.ui.screens.livetv

import com.welrolin.tv.data.db.RecordingEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RecordingChannelNameFlow(
    private val upstream: Flow<List<RecordingEntity>>,
    private val recordingId: Long?,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(RecordingChannelNameCollector(collector, recordingId))
    }
}
