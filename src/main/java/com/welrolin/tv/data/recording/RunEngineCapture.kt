package com.welrolin.tv.data.recording

/** Runs the capture engine for one request. */
internal suspend fun RecordingRepository.runEngineCapture(
    engine: CaptureEngine,
    request: CaptureRequest,
    control: CaptureControl,
): CaptureResult = engine.capture(request, control)
