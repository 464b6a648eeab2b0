package com.welrolin.tv.data.recording

/**
 * One way to pull bytes off a channel URL and write them to a
 * [RecordingSink], as described by a [CaptureRequest].
 */
interface CaptureEngine {
    /**
     * Suspends until the capture ends; stop checks and progress go through control.
     */
    suspend fun capture(request: CaptureRequest, control: CaptureControl): CaptureResult
}
