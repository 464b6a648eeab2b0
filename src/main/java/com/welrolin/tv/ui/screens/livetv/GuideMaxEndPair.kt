/*
 * Reduces the open flag and profile to an (open, profile id) pair; refreshTick does not appear in
 * the result.
 */
package com.welrolin.tv.ui.screens.livetv

import com.welrolin.tv.data.db.ProfileEntity

internal class GuideMaxEndPair : suspend (Boolean, ProfileEntity, Int) -> Pair<Boolean, Long> {
    override suspend fun invoke(open: Boolean, profile: ProfileEntity, refreshTick: Int): Pair<Boolean, Long> =
        Pair(open, profile.id)
}
