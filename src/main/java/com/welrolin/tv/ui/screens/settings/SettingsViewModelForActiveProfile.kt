package com.welrolin.tv.ui.screens.settings

import com.welrolin.tv.data.db.ProfileEntity
import com.welrolin.tv.data.recording.RecordingRepository
import com.welrolin.tv.data.repo.PipelineError

/**
 * The message of [error] if it belongs to the active profile, or null.
 *
 * [PipelineError.profileId] is compared with the active profile's id, so an error
 * of another profile is never shown.
 */
internal fun RecordingRepository.forActiveProfile(
    error: PipelineError?,
    activeProfile: ProfileEntity?,
): String? {
    if (error == null) return null
    // With no active profile, no error message is shown at all.
    val p = activeProfile ?: return null
    // An error from another profile yields null.
    return if (error.profileId == p.id) error.message else null
}
