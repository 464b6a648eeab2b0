@file:JvmName("EngineSelectionKt")

package com.welrolin.tv.data.recording

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * URL-shape dispatch: a `.m3u8` path gets the HLS engine; everything else
 * gets the TS engine.
 *
 * The URL is parsed when possible so that a query or fragment doesn't count
 * as part of the path; otherwise both are stripped by hand.
 */
internal fun engineFor(url: String): CaptureEngineKind {
    val path = url.toHttpUrlOrNull()?.encodedPath ?: url.substringBefore('#').substringBefore('?')
    // The match ignores case, so ".M3U8" also picks HLS.
    return if (path.endsWith(".m3u8", ignoreCase = true)) {
        CaptureEngineKind.HLS
    } else {
        CaptureEngineKind.TS
    }
}
