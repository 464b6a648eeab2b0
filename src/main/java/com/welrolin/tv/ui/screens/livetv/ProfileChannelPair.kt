/*
 * Pairs the profile's id with the category key, which may be null, and leaves out the rest of the
 * profile.
 */
package com.welrolin.tv.ui.screens.livetv

import com.welrolin.tv.data.db.ProfileEntity

internal class ProfileChannelPair : suspend (ProfileEntity, String?) -> Pair<Long, String?> {
    override suspend fun invoke(profile: ProfileEntity, categoryKey: String?): Pair<Long, String?> =
        Pair(profile.id, categoryKey)
}
