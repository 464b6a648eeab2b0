package com.welrolin.tv.ui.screens.livetv

import com.welrolin.tv.data.db.ProfileEntity

/**
 * Result depends only on the flag and the profile id.
 */
internal class GuideMaxEndPair : suspend (Boolean, ProfileEntity, Int) -> Pair<Boolean, Long> {
    override suspend fun invoke(p1: Boolean, p2: ProfileEntity, p3: Int): Pair<Boolean, Long> =
        Pair(p1, p2.id)
}
