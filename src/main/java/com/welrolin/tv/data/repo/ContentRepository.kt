package com.welrolin.tv.data.repo

import android.content.Context
import android.net.Uri
import com.welrolin.tv.data.db.CategoryEntity
import com.welrolin.tv.data.db.ChannelEntity
import com.welrolin.tv.data.db.ContentDao
import com.welrolin.tv.data.db.ProfileDao
import com.welrolin.tv.data.db.ProfileEntity
import com.welrolin.tv.data.db.ProfileType
import com.welrolin.tv.data.epg.canonicalEpgId
import com.welrolin.tv.data.m3u.M3uParser
import com.welrolin.tv.data.m3u.ParsedPlaylist
import com.welrolin.tv.data.prefs.AppPrefs
import com.welrolin.tv.data.xtream.XtreamClient
import com.welrolin.tv.data.xtream.XtreamCreds
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Sentinel key for the group of items that have no category.
 */
const val UNCATEGORIZED_KEY = "__uncategorized__"

const val UNCATEGORIZED_NAME = "Uncategorized"

/**
 * Owns the refresh pipeline for a profile: it fetches the source (M3U URL, M3U file, or an Xtream
 * account), parses or enumerates it on the IO dispatcher, and replaces the profile's catalog
 * through [ContentDao.replaceAll].
 *
 * The whole catalog is built in memory first and handed to [ContentDao.replaceAll] in one call.
 */
@Singleton
class ContentRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val contentDao: ContentDao,
    private val profileDao: ProfileDao,
    private val http: OkHttpClient,
    private val xtream: XtreamClient,
    private val prefs: AppPrefs,
) {

    private val _lastRefreshError = MutableStateFlow<PipelineError?>(null)

    /**
     * The most recent refresh failure, tagged with the id of the profile that failed, or null once
     * a refresh succeeds.
     */
    val lastRefreshError: StateFlow<PipelineError?> = _lastRefreshError

    /** Refreshes one profile, returning an outcome instead of throwing so callers decide the UI. */
    suspend fun refresh(profile: ProfileEntity): RefreshResult = withContext(Dispatchers.IO) {
        try {
            val result = when (profile.type) {
                ProfileType.M3U_URL ->
                    ingestM3u(profile, fetchM3uFromUrl(profile.source))
                ProfileType.M3U_FILE ->
                    ingestM3u(profile, fetchM3uFromFile(profile.source))
                ProfileType.XTREAM -> ingestXtream(profile)
            }
            // Cleared whenever no exception escapes, which includes the deleted-profile Failure
            // returned by commit.
            _lastRefreshError.value = null
            result
        } catch (e: CancellationException) {
            // Cancellation is not a failure; rethrow so the coroutine can unwind instead of being
            // reported as Failure or recorded in lastRefreshError.
            throw e
        } catch (e: Exception) {
            // Exceptions without a message still yield a non-empty error text.
            val error = e.message ?: "Refresh failed"
            _lastRefreshError.value = PipelineError(profile.id, error)
            RefreshResult.Failure(error)
        }
    }

    /**
     * Refreshes [profile] only if it was last refreshed at least [maxAgeMs] ago; returns null when
     * the cached catalog is still fresh or the profile has no refresh time recorded.
     */
    suspend fun refreshIfStale(
        profile: ProfileEntity,
        maxAgeMs: Long = 24L * 60 * 60 * 1000,
    ): RefreshResult? {
        // A profile with no recorded refresh is never refreshed from here.
        val lastRefreshedAt = profile.lastRefreshedAt ?: return null
        // If the system clock moved backwards, age is negative and no refresh happens. The default
        // maxAgeMs is 86,400,000 ms, which is 24 hours.
        val age = System.currentTimeMillis() - lastRefreshedAt
        return if (age >= maxAgeMs) refresh(profile) else null
    }

    // ---- M3U ----

    private fun fetchM3uFromUrl(url: String): ParsedPlaylist {
        val request = Request.Builder().url(url).build()
        http.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("Playlist fetch failed: HTTP ${response.code}")
            // Stream the body through the parser line-by-line — never buffer a multi-megabyte
            // playlist into a String.
            val body = response.body ?: throw IOException("Playlist fetch returned no body")
            // Both the reader and the response are closed even when parsing throws.
            return body.charStream().buffered().use { parseValidatedM3u(it.lineSequence()) }
        }
    }

    /**
     * Opens through the ContentResolver, so the source must be a URI string the resolver can open.
     * A null stream is reported as an IOException.
     */
    private fun fetchM3uFromFile(uriString: String): ParsedPlaylist {
        val stream = context.contentResolver.openInputStream(Uri.parse(uriString))
            ?: throw IOException("Cannot open playlist file")
        return stream.bufferedReader().use { parseValidatedM3u(it.lineSequence()) }
    }

    /**
     * Validates the playlist header as lines stream past, then parses the same single pass: a wrong
     * or mis-picked file is rejected before any channel is persisted, and the file is never read
     * twice. A playlist with no channels is also rejected rather than silently clearing the catalog.
     */
    private fun parseValidatedM3u(lines: Sequence<String>): ParsedPlaylist {
        var sawHeader = false
        // The header check and the parse share one pass over the lines, so an unreadable first
        // line aborts M3uParser.parse from inside the sequence.
        val validated = lines.onEach { line ->
            if (!sawHeader) {
                val trimmed = line.trim()
                if (trimmed.isNotEmpty()) {
                    // Only the first non-blank line is inspected. Once it starts with #EXTM3U,
                    // later lines pass through unchecked.
                    if (!trimmed.startsWith("#EXTM3U")) throw IOException("Not an M3U playlist")
                    sawHeader = true
                }
            }
        }
        val playlist = M3uParser.parse(validated)
        // onEach is lazy, so the header check only runs while M3uParser pulls lines. This check is
        // reached only when the input was empty or entirely blank, since a non-blank first line
        // either set sawHeader or already threw.
        if (!sawHeader) throw IOException("Not an M3U playlist")
        if (playlist.channels.isEmpty()) throw IOException("Playlist contained no channels")
        return playlist
    }

    private suspend fun ingestM3u(profile: ProfileEntity, playlist: ParsedPlaylist): RefreshResult {
        val categories = mutableMapOf<String, String>() // key -> name, insertion-ordered
        val seenKeys = HashSet<String>()
        var position = 0
        // Channel positions are 1-based and follow playlist order. Category positions below are
        // 0-based, in first-seen order.
        val channels = playlist.channels.mapIndexed { index, channel ->
            position++
            val key = channel.group ?: UNCATEGORIZED_KEY
            // Channels with no group share the "__uncategorized__" key, and each category gets its
            // name from the first channel that introduces it.
            categories.getOrPut(key) { channel.group ?: UNCATEGORIZED_NAME }
            val epgChannelId = canonicalEpgId(channel.tvgId)
            // Stream keys must be unique per profile; repeated ones get a "#n" suffix.
            val baseKey = "m3u:${epgChannelId ?: channel.name}"
            var streamKey = baseKey
            var suffix = 1
            // add returns false for a key already taken, so repeats count up from 2. For example,
            // three entries named "News" that resolve to no EPG id become m3u:News, m3u:News#2 and
            // m3u:News#3, in playlist order.
            while (!seenKeys.add(streamKey)) {
                suffix++
                streamKey = "$baseKey#$suffix"
            }
            ChannelEntity(
                profileId = profile.id,
                categoryKey = key,
                number = position,
                name = channel.name,
                logoUrl = channel.logoUrl,
                tvgId = epgChannelId,
                streamUrl = channel.streamUrl,
                stableKey = streamKey,
            )
        }
        val categoryEntities = categories.entries.mapIndexed { index, (key, name) ->
            CategoryEntity(profileId = profile.id, key = key, name = name, sortIndex = index)
        }
        // A playlist-declared guide wins for this import; otherwise the profile keeps its current one.
        val importedEpgUrl = playlist.epgUrl ?: profile.epgUrl
        return commit(profile, categoryEntities, channels, importedEpgUrl)
    }

    // ---- Xtream ----

    private suspend fun ingestXtream(profile: ProfileEntity): RefreshResult {
        val creds = XtreamCreds(
            XtreamClient.normalizeServer(profile.source),
            profile.username.orEmpty(),
            profile.password.orEmpty(),
        )
        // Either request throwing aborts the refresh before anything is written, leaving the
        // previous catalog in place.
        val categories = xtream.liveCategories(creds)
        val streams = xtream.liveStreams(creds)
        // The format is read once per refresh. Stored stream URLs keep the old format until the
        // next refresh.
        val format = prefs.streamFormat.first()
        val categoryNames = categories.associate { it.id to it.name }

        // The live-streams endpoint can return the same stream_id twice. liveStreamUrl derives the
        // playback URL from stream_id alone, so a "duplicate" here is one playable channel listed
        // twice. First occurrence wins, preserving the provider's own listing order.
        val uniqueStreams = streams.distinctBy { it.streamId }

        var position = 0
        val channelCategories = mutableMapOf<String, String>()
        val channels = uniqueStreams.map { stream ->
            position++
            val key = stream.categoryId ?: UNCATEGORIZED_KEY
            channelCategories.getOrPut(key) {
                // A category id missing from liveCategories is shown under its raw id.
                categoryNames[key] ?: if (key == UNCATEGORIZED_KEY) UNCATEGORIZED_NAME else key
            }
            // The provider's num is used when present. Otherwise the running count over the
            // deduplicated streams is used, so the two sources can mix within one catalog.
            ChannelEntity(
                profileId = profile.id,
                categoryKey = key,
                number = stream.num ?: position,
                name = stream.name,
                logoUrl = stream.iconUrl,
                tvgId = canonicalEpgId(stream.epgChannelId),
                streamUrl = xtream.liveStreamUrl(creds, stream.streamId, format),
                stableKey = "xtream:${stream.streamId}",
            )
        }
        val categoryList = channelCategories.entries.mapIndexed { index, (key, name) ->
            CategoryEntity(profileId = profile.id, key = key, name = name, sortIndex = index)
        }
        // The guide URL carries the account credentials as query parameters, which
        // addQueryParameter encodes.
        val epgUrl = xtreamEpgUrl(creds)
        return commit(profile, categoryList, channels, epgUrl)
    }

    private fun xtreamEpgUrl(creds: XtreamCreds): String {
        // The normalized server must parse as an http or https URL, or the Xtream refresh fails
        // here.
        val url = creds.server.toHttpUrlOrNull()
            ?: throw IOException("Invalid server URL: ${creds.server}")
        return url.newBuilder()
            .addPathSegment("xmltv.php")
            .addQueryParameter("username", creds.username)
            .addQueryParameter("password", creds.password)
            .build()
            .toString()
    }

    // ---- Commit ----

    private suspend fun commit(
        profile: ProfileEntity,
        categories: List<CategoryEntity>,
        channels: List<ChannelEntity>,
        epgUrl: String?,
    ): RefreshResult {
        // The profile may have been deleted while the fetch was in flight. Committing anyway would
        // write categories/channels for a profile that no longer exists.
        profileDao.getById(profile.id) ?: return RefreshResult.Failure(PROFILE_DELETED_MESSAGE)
        // Catalog replacement comes before the timestamp update. If replaceAll throws,
        // lastRefreshedAt is not advanced and refreshIfStale will try again.
        contentDao.replaceAll(profile.id, categories, channels)
        profileDao.markRefreshed(profile.id, System.currentTimeMillis(), epgUrl)
        return RefreshResult.Success(channels.size)
    }

    private companion object {
        const val PROFILE_DELETED_MESSAGE = "Profile was deleted during the refresh"
    }
}
