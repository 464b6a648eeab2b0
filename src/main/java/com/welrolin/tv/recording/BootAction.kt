/*
 * Lists the three decisions that recording reconciliation can reach.
 */
package com.welrolin.tv.recording

/** Reconciliation decisions. */
internal enum class BootAction {
    REARM, MISSED, START_SOON
}
