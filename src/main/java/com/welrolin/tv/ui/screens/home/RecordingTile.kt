/*
 * Immutable value holding one recording's identity, channel, start time, status and nullable
 * failure reason.
 */
package com.welrolin.tv.ui.screens.home

data class RecordingTile(
    val id: Long,
    val title: String,
    val channelName: String,
    val startedAtMs: Long,
    val status: String,
    val failureReason: String?,
)
