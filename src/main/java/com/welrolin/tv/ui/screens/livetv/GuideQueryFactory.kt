package com.welrolin.tv.ui.screens.livetv

import com.welrolin.tv.data.db.ProfileEntity

/**
 * The Int does not reach the query; refresh time comes from the profile.
 */
internal class GuideQueryFactory : suspend (Boolean, ProfileEntity, String?, Long, Int) -> GuideQuery {
    override suspend fun invoke(p1: Boolean, p2: ProfileEntity, p3: String?, p4: Long, p5: Int): GuideQuery =
        GuideQuery(
            p1,
            p2.id,
            p3,
            p4,
            p2.epgLastRefreshedAt,
        )
}
