/*
 * Reads cached programmes per profile through ProgrammeDao: now and next for one channel, a time
 * window for many channels grouped by channel id, and the latest end time.
 */
package com.welrolin.tv.data.epg

import com.welrolin.tv.data.db.ProgrammeDao
import com.welrolin.tv.data.db.ProgrammeEntity
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Read-side accessor over the local EPG cache.
 */
@Singleton
class EpgLookup @Inject constructor(
    private val programmeDao: ProgrammeDao,
) {

    data class NowNext(
        val now: ProgrammeEntity?,
        val next: ProgrammeEntity?,
    )

    suspend fun nowNext(profileId: Long, tvgId: String?, nowMs: Long = System.currentTimeMillis()): NowNext {
        /**
         * A null id skips both DAO queries and yields two nulls.
         */
        val id = tvgId ?: return NowNext(now = null, next = null)
        return NowNext(
            now = programmeDao.nowPlaying(profileId, id, nowMs),
            next = programmeDao.next(profileId, id, nowMs),
        )
    }

    suspend fun window(
        profileId: Long,
        tvgIds: List<String>,
        fromMs: Long,
        toMs: Long,
    ): Map<String, List<ProgrammeEntity>> {
        if (tvgIds.isEmpty()) return emptyMap()
        // Duplicates are dropped; 1,200 ids become chunks of 500, 500 and 200.
        val ids = tvgIds.distinct()
        // Query in chunks of 500 ids.
        val out = ArrayList<ProgrammeEntity>()
        for (chunk in ids.chunked(500)) {
            out += programmeDao.window(profileId, chunk, fromMs, toMs)
        }
        // Channels with no rows get no key.
        return out.groupBy { it.channelEpgId }
    }

    /**
     * Null from the DAO becomes 0.
     */
    suspend fun maxEndMs(profileId: Long): Long = programmeDao.maxEndMs(profileId) ?: 0L
}
