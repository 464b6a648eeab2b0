@file:JvmName("RecordingReconcilerKt")

package com.welrolin.tv.recording

/**
 * Decides what to do with a schedule at reconcile time: re-arm it if it starts later,
 * start it soon if it is already under way, or mark it missed if it has already ended.
 */
internal fun bootActionFor(nowMs: Long, startMs: Long, endMs: Long): BootAction = when {
    // Comparisons are strict: a start equal to nowMs is START_SOON, and an end equal to nowMs is
    // MISSED.
    startMs > nowMs -> BootAction.REARM
    endMs > nowMs -> BootAction.START_SOON
    else -> BootAction.MISSED
}
