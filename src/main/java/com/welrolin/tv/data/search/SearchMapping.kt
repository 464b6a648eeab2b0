package com.welrolin.tv.data.search

import com.welrolin.tv.data.db.ChannelEntity
import com.welrolin.tv.data.db.ProgrammeEntity

/** Pure mapping helpers for search results. */
object SearchMapping {
    /** Escapes backslashes and LIKE wildcards so user input is matched literally. */
    fun escapeLike(raw: String): String =
        raw.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_")

    data class ProgrammeHit(val programme: ProgrammeEntity, val channel: ChannelEntity)

    /**
     * Joins programmes to channels via `ProgrammeEntity.channelEpgId == ChannelEntity.tvgId`,
     * dropping programmes whose channel has no `tvgId` or no match.
     */
    fun programmeHits(
        programmes: List<ProgrammeEntity>,
        channels: List<ChannelEntity>,
    ): List<ProgrammeHit> {
        val byTvgId = HashMap<String, ChannelEntity>()
        for (channel in channels) {
            // Channels without a tvgId can never be matched, so they are skipped here.
            val tvgId = channel.tvgId ?: continue
            // The first channel with a given tvgId wins, so each programme yields at most one hit.
            if (!byTvgId.containsKey(tvgId)) byTvgId[tvgId] = channel
        }
        // Programme order is kept; programmes with no matching channel are dropped, not reported.
        return programmes.mapNotNull { programme ->
            byTvgId[programme.channelEpgId]?.let { channel -> ProgrammeHit(programme, channel) }
        }
    }
}
