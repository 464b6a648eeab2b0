package com.welrolin.tv.data.repo

/**
 * A per-profile pipeline failure.
 */
data class PipelineError(val profileId: Long, val message: String)
