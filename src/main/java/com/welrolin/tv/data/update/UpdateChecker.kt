/*
 * Downloads a JSON update manifest on the IO dispatcher and decodes it into UpdateManifest,
 * turning every failure into null.
 */
package com.welrolin.tv.data.update

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request

@Singleton
class UpdateChecker @Inject constructor(
    private val http: OkHttpClient,
) {
    /**
     * Extra fields in the manifest that UpdateManifest does not declare are skipped instead of
     * failing the decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /** Returns null on any network or parse failure. */
    suspend fun fetch(url: String = MANIFEST_URL): UpdateManifest? = withContext(Dispatchers.IO) {
        // Exceptions from the call or the decode become null through getOrNull, and a non-2xx
        // status or absent body returns null early.
        runCatching {
            // no-cache asks caches to revalidate, so a stale manifest is not served.
            val request = Request.Builder().url(url).header("Cache-Control", "no-cache").build()
            // use closes the response on every exit path, including the early returns.
            http.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return@runCatching null
                val body = response.body?.string() ?: return@runCatching null
                json.decodeFromString<UpdateManifest>(body)
            }
        }.getOrNull()
    }

    companion object {
        /** Default update manifest location. */
        const val MANIFEST_URL = "https://releases.example/version.json"

        /** User-facing download hint. */
        const val DOWNLOAD_HINT = "releases.example/apk"
    }
}
