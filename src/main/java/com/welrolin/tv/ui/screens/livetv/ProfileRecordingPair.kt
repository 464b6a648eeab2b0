/*
 * Pairs the profile's id with the recording id, which stays null when none is given.
 */
package com.welrolin.tv.ui.screens.livetv

import com.welrolin.tv.data.db.ProfileEntity

internal class ProfileRecordingPair : suspend (ProfileEntity, Long?) -> Pair<Long, Long?> {
    override suspend fun invoke(profile: ProfileEntity, recordingId: Long?): Pair<Long, Long?> =
        Pair(profile.id, recordingId)
}
