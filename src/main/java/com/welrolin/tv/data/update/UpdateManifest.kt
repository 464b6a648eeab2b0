package com.welrolin.tv.data.update

import kotlinx.serialization.Serializable

/**
 * JSON manifest for the sideload update check.
 *
 * Example:
 *   { "versionCode": 12, "versionName": "0.12.0", "url": "https://...apk", "notes": "…" }
 */
@Serializable
data class UpdateManifest(
    val versionCode: Long,
    val versionName: String,
    val url: String,
    val notes: String? = null,
)
