/*
 * Builds a GuideQuery from the open flag, profile id, category key, window start and the profile's
 * epgLastRefreshedAt; refreshTick is taken in but not stored.
 */
package com.welrolin.tv.ui.screens.livetv

import com.welrolin.tv.data.db.ProfileEntity

internal class GuideQueryFactory : suspend (Boolean, ProfileEntity, String?, Long, Int) -> GuideQuery {
    override suspend fun invoke(open: Boolean, profile: ProfileEntity, categoryKey: String?, windowStartMs: Long, refreshTick: Int): GuideQuery =
        GuideQuery(
            open,
            profile.id,
            categoryKey,
            windowStartMs,
            profile.epgLastRefreshedAt,
        )
}
