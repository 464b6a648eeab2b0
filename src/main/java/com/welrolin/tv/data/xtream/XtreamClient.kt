/*
 * Wraps an Xtream Codes panel's JSON API and builds its playback URLs. Each fetch builds a query
 * URL with apiUrl from the normalized server and credentials, and runs it on the IO dispatcher.
 * Small answers go through request, which reads the whole body as text. Catalogue answers go
 * through requestBounded, which streams the body under a byte cap. The resulting JsonElement is
 * mapped into model lists, and entries that lack their required id or name are dropped. Movie and
 * series calls pass the root through vodArray, which tells an account or error envelope apart from
 * other wrong shapes. The stream URL builders make no network call.
 */
package com.welrolin.tv.data.xtream

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromStream
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

/** Thin Xtream Codes client over `player_api.php`. */
class XtreamClient(private val http: OkHttpClient) {

    /**
     * isLenient lets the parser accept loosely formed input such as unquoted strings; both request
     * paths decode through this one instance.
     */
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }

    /**
     * A call with no action returns the account envelope; any non-object root or missing user_info
     * gives false, while HTTP and JSON failures still throw from request.
     */
    suspend fun authenticate(creds: XtreamCreds): Boolean {
        val root = request(creds)
        val ui = (root as? JsonObject)?.get("user_info") as? JsonObject ?: return false
        // Success is only an auth value of 1; 0, a missing value or an unreadable value all give
        // false.
        return ui.intOrNull("auth") == 1
    }

    /**
     * Unlike the VOD calls, a non-array root here is always a plain IOException, with no envelope
     * check.
     */
    suspend fun liveCategories(creds: XtreamCreds): List<XtreamCategory> =
        (request(creds, "get_live_categories") as? JsonArray
            ?: throw IOException("Unexpected Xtream response shape")).mapNotNull { el ->
            val o = el as? JsonObject ?: return@mapNotNull null
            val id = o.stringOrNull("category_id") ?: return@mapNotNull null
            // The name falls back to the id, so {"category_id":"7"} becomes a category named "7".
            XtreamCategory(id, o.stringOrNull("category_name") ?: id)
        }

    suspend fun liveStreams(creds: XtreamCreds): List<XtreamStream> =
        (request(creds, "get_live_streams") as? JsonArray
            ?: throw IOException("Unexpected Xtream response shape")).mapNotNull { el ->
            val o = el as? JsonObject ?: return@mapNotNull null
            // A stream without stream_id is skipped; one without a name keeps its id in the label,
            // e.g. 42 becomes "Channel 42".
            val streamId = o.intOrNull("stream_id") ?: return@mapNotNull null
            XtreamStream(
                streamId = streamId,
                num = o.intOrNull("num"),
                name = o.stringOrNull("name") ?: "Channel $streamId",
                iconUrl = o.stringOrNull("stream_icon"),
                epgChannelId = o.stringOrNull("epg_channel_id"),
                categoryId = o.stringOrNull("category_id"),
            )
        }

    /**
     * This reads through plain request but shapes the result with vodArray, so an envelope object
     * raises XtreamVodUnavailableException rather than IOException.
     */
    suspend fun vodCategories(creds: XtreamCreds): List<XtreamCategory> =
        categoriesFrom(vodArray(request(creds, "get_vod_categories")))

    suspend fun seriesCategories(creds: XtreamCreds): List<XtreamCategory> =
        categoriesFrom(vodArray(request(creds, "get_series_categories")))

    private fun categoriesFrom(arr: JsonArray): List<XtreamCategory> =
        arr.mapNotNull { el ->
            val o = el as? JsonObject ?: return@mapNotNull null
            val id = o.stringOrNull("category_id") ?: return@mapNotNull null
            XtreamCategory(id, o.stringOrNull("category_name") ?: id)
        }

    /**
     * Full VOD catalogue, read through the size-bounded request path ([requestBounded] + [vodArray]).
     */
    suspend fun vodStreams(creds: XtreamCreds): List<XtreamVodStream> =
        vodArray(requestBounded(creds, "get_vod_streams")).mapNotNull { el ->
            val o = el as? JsonObject ?: return@mapNotNull null
            // Entries missing stream_id or name are dropped here; the !! below re-read the same
            // keys and rely on this check.
            if (o.intOrNull("stream_id") == null || o.stringOrNull("name") == null) return@mapNotNull null
            XtreamVodStream(
                streamId = o.intOrNull("stream_id")!!,
                name = o.stringOrNull("name")!!,
                iconUrl = o.stringOrNull("stream_icon").absoluteHttpOrNull(),
                categoryId = o.categoryKeyOrNull(),
                containerExtension = o.stringOrNull("container_extension"),
                rating = o.stringOrNull("rating"),
                year = o.firstString("releasedate", "release_date", "releaseDate").yearFrom(),
                addedAtMs = o.longOrNull("added")?.times(1000),
                plot = o.stringOrNull("plot"),
                isAdult = o.intOrNull("is_adult") == 1,
            )
        }

    suspend fun seriesList(creds: XtreamCreds): List<XtreamSeries> =
        vodArray(requestBounded(creds, "get_series")).mapNotNull { el ->
            val o = el as? JsonObject ?: return@mapNotNull null
            // Same guard as the movie list: the !! on series_id and name below depend on this
            // check.
            if (o.intOrNull("series_id") == null || o.stringOrNull("name") == null) return@mapNotNull null
            XtreamSeries(
                seriesId = o.intOrNull("series_id")!!,
                name = o.stringOrNull("name")!!,
                cover = o.stringOrNull("cover").absoluteHttpOrNull(),
                categoryId = o.categoryKeyOrNull(),
                plot = o.stringOrNull("plot"),
                rating = o.stringOrNull("rating"),
                year = o.firstString("releasedate", "release_date", "releaseDate").yearFrom(),
                lastModifiedSec = o.longOrNull("last_modified"),
            )
        }

    /** Fetches series metadata; episodes are a season-keyed object of arrays (tolerated both shapes). */
    suspend fun seriesInfo(creds: XtreamCreds, seriesId: Int): XtreamSeriesInfo {
        // The root must be a JSON object; an array or primitive fails with IOException before any
        // episode is read.
        val root = request(creds, "get_series_info", mapOf("series_id" to seriesId.toString())) as? JsonObject
            ?: throw IOException("Unexpected Xtream response shape")
        val eps = mutableListOf<XtreamEpisode>()
        val seen = HashSet<Int>() // guard against the same episode appearing under two season keys
        // Appends to eps and shares seen across calls, so for a repeated id the season key
        // processed first wins, in the order the parsed object yields its keys.
        fun add(seasonKey: Int, arr: JsonArray) {
            for (el in arr) {
                val e = el as? JsonObject ?: continue
                val id = e.intOrNull("id") ?: continue
                if (!seen.add(id)) continue // duplicate across season keys — keep the first
                // A missing episode_num becomes 0, which also makes the fallback title "Episode
                // 0".
                val num = e.intOrNull("episode_num") ?: 0
                val info = e.objOrNull("info")
                eps += XtreamEpisode(
                    id = id,
                    season = seasonKey,
                    episodeNum = num,
                    title = e.stringOrNull("title") ?: "Episode $num",
                    containerExtension = e.stringOrNull("container_extension"),
                    durationSec = info?.intOrNull("duration_secs"),
                    plot = info?.stringOrNull("plot"),
                )
            }
        }
        // Episodes come either as an object keyed by season or as an array of arrays; any other
        // shape, or no key at all, gives an empty list, not an error.
        when (val seasons = root["episodes"]) {
            is JsonObject -> seasons.forEach { (k, v) ->
                val arr = v as? JsonArray ?: return@forEach
                // The key "2" gives season 2; a non-numeric key falls back to the first episode's
                // own season field, then to 0.
                val season = k.toIntOrNull() ?: (arr.firstOrNull() as? JsonObject)?.intOrNull("season") ?: 0
                add(season, arr)
            }
            is JsonArray -> seasons.forEachIndexed { i, v -> (v as? JsonArray)?.let { add(i, it) } }
            else -> {}
        }
        // Orders by season, then episode number; the sort is stable, so equal pairs keep the order
        // they were added in.
        eps.sortWith(compareBy({ it.season }, { it.episodeNum }))
        return XtreamSeriesInfo(eps, root.objOrNull("info")?.longOrNull("last_modified"))
    }

    /** Movie metadata from `get_vod_info`. */
    suspend fun vodInfo(creds: XtreamCreds, vodId: Int): XtreamVodInfo {
        // Both info and movie_data are optional; a missing one only leaves its fields null.
        val root = request(creds, "get_vod_info", mapOf("vod_id" to vodId.toString())) as? JsonObject
            ?: throw IOException("Unexpected Xtream response shape")
        val info = root.objOrNull("info")
        val movieData = root.objOrNull("movie_data")
        return XtreamVodInfo(
            plot = info?.stringOrNull("plot"),
            year = info?.firstString("releasedate", "release_date", "releaseDate").yearFrom(),
            rating = info?.stringOrNull("rating"),
            durationSecs = info?.intOrNull("duration_secs"),
            posterUrl = info?.firstString("movie_image", "cover_big").absoluteHttpOrNull(),
            containerExtension = movieData?.stringOrNull("container_extension"),
        )
    }

    /** Builds the playback URL for a live channel. */
    fun liveStreamUrl(creds: XtreamCreds, streamId: Int, format: StreamFormat): String {
        val base = (normalizeServer(creds.server)).toHttpUrlOrNull()
            ?: throw IOException("Invalid server URL: ${creds.server}")
        val ext = when (format) { StreamFormat.TS -> "ts"; StreamFormat.HLS -> "m3u8" }
        return base.newBuilder()
            .addPathSegment("live")
            .addPathSegment(creds.username)
            .addPathSegment(creds.password)
            .addPathSegment("$streamId.$ext")
            .build().toString()
    }

    fun movieStreamUrl(creds: XtreamCreds, streamId: Int, containerExtension: String?): String =
        vodPathUrl(creds, "movie", streamId, containerExtension)

    fun episodeStreamUrl(creds: XtreamCreds, episodeId: Int, containerExtension: String?): String =
        vodPathUrl(creds, "series", episodeId, containerExtension)

    private fun vodPathUrl(creds: XtreamCreds, kindSegment: String, id: Int, containerExtension: String?): String {
        val base = (normalizeServer(creds.server)).toHttpUrlOrNull()
            ?: throw IOException("Invalid server URL: ${creds.server}")
        // A null or empty extension becomes mp4, so episode 9 with "" maps to series/u/p/9.mp4.
        val ext = containerExtension?.takeIf { it.isNotEmpty() } ?: "mp4"
        return base.newBuilder()
            .addPathSegment(kindSegment).addPathSegment(creds.username)
            .addPathSegment(creds.password).addPathSegment("$id.$ext")
            .build().toString()
    }

    private fun apiUrl(creds: XtreamCreds, action: String?, params: Map<String, String>): HttpUrl {
        // normalizeServer supplies the scheme that toHttpUrlOrNull needs; input that still cannot
        // be parsed fails as IOException.
        val base = (normalizeServer(creds.server)).toHttpUrlOrNull()
            ?: throw IOException("Invalid server URL: ${creds.server}")
        return base.newBuilder()
            .addPathSegment("player_api.php")
            .addQueryParameter("username", creds.username)
            .addQueryParameter("password", creds.password)
            .apply {
                if (action != null) addQueryParameter("action", action)
                // Extra params go after action, e.g. action=get_series_info&series_id=12, with
                // every value query-encoded.
                params.forEach { (k, v) -> addQueryParameter(k, v) }
            }
            .build()
    }

    private suspend fun request(
        creds: XtreamCreds,
        action: String? = null,
        params: Map<String, String> = emptyMap(),
    ): JsonElement = withContext(Dispatchers.IO) {
        val url = apiUrl(creds, action, params)
        http.newCall(Request.Builder().url(url).build()).execute().use { resp ->
            if (!resp.isSuccessful) throw IOException("Xtream request failed: HTTP ${resp.code}")
            // The whole body is read into memory as one string before parsing.
            val text = resp.body?.string() ?: throw IOException("Xtream response had no body")
            try {
                json.parseToJsonElement(text)
            } catch (e: Exception) {
                // Any parse failure comes out as an IOException, with the original kept as its
                // cause.
                throw IOException("Xtream response was not valid JSON", e)
            }
        }
    }

    /**
     * VOD/series endpoints can be multi-megabyte catalogues, and on a mislabeled panel they may decode to
     * an object instead of an array. This path reads the body as a stream (no full materialisation),
     * caps memory by content-length AND a running byte count (chunked responses have no length), and
     * decodes from the stream — so malformed/huge responses fail safe instead of OOMing the app.
     */
    private suspend fun requestBounded(
        creds: XtreamCreds,
        action: String? = null,
        params: Map<String, String> = emptyMap(),
    ): JsonElement = withContext(Dispatchers.IO) {
        val url = apiUrl(creds, action, params)
        http.newCall(Request.Builder().url(url).build()).execute().use { resp ->
            if (!resp.isSuccessful) throw IOException("Xtream request failed: HTTP ${resp.code}")
            val body = resp.body ?: throw IOException("Xtream response had no body")
            // contentLength is -1 when the server sends no length, so this test only rejects
            // bodies whose declared size is too large; the counting stream covers the rest.
            if (body.contentLength() > MAX_BODY_BYTES) throw IOException("VOD catalogue too large for this device")
            val counted = CountingInputStream(body.byteStream(), MAX_BODY_BYTES)
            try {
                json.decodeFromStream(JsonElement.serializer(), counted)
            } catch (e: IOException) {
                throw e // size cap or network error — propagate intact
            } catch (e: Exception) {
                throw IOException("Xtream response was not valid JSON", e)
            }
        }
    }

    /**
     * Returns the top-level JSON array. An object carrying an Xtream account or error envelope
     * (`user_info`, `error` or `message`) raises [XtreamVodUnavailableException] so callers degrade softly;
     * any other shape is an [IOException].
     */
    private fun vodArray(root: JsonElement): JsonArray {
        if (root is JsonArray) return root
        val o = root as? JsonObject ?: throw IOException("Unexpected Xtream response shape")
        // Any of these three keys marks the object as an account or error envelope rather than a
        // mislabeled catalogue.
        val unavailable = o.containsKey("user_info") || o.containsKey("error") || o.containsKey("message")
        if (unavailable) throw XtreamVodUnavailableException("This account doesn't include movies or series")
        // Objects without those keys fall through to a plain shape error.
        throw IOException("Unexpected Xtream response shape")
    }

    companion object {
        /**
         * 24 × 1024 × 1024 = 25,165,824 bytes, used both for the declared length and for the
         * running count.
         */
        private const val MAX_BODY_BYTES = 24 * 1024 * 1024L

        /** Trims the server input, drops trailing slashes and defaults to http:// when no scheme is given. */
        fun normalizeServer(input: String): String {
            // Surrounding whitespace goes first, so " host/ " is handled like "host/".
            val t = input.trim()
            // The scheme is taken before the slashes go, so "http://" stays itself when normalized again.
            val scheme = listOf("http://", "https://").firstOrNull { t.startsWith(it, true) }
            return if (scheme != null) t.take(scheme.length) + t.drop(scheme.length).trimEnd('/') else "http://" + t.trimEnd('/')
        }
    }
}
