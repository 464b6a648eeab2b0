package com.welrolin.tv.data.db

/** Lifecycle of a channel recording. */
enum class RecordingStatus { RECORDING, COMPLETED, INTERRUPTED, FAILED }
