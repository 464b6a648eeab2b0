package com.welrolin.tv.recording

/** Outcome of one capture attempt. */
sealed interface CaptureOutcome {
    data object Finished : CaptureOutcome
    /**
     * Carries the reason text; Finished needs no payload.
     */
    data class Missed(val reason: String) : CaptureOutcome
}
