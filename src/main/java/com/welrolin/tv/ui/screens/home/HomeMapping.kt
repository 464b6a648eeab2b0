package com.welrolin.tv.ui.screens.home

import com.welrolin.tv.data.db.CategoryEntity
import com.welrolin.tv.data.db.ChannelEntity
import com.welrolin.tv.data.db.ContinueLookup
import com.welrolin.tv.data.db.EpisodeLookup
import com.welrolin.tv.data.db.RecentEntity
import com.welrolin.tv.data.db.RecordingEntity

/**
 * Maps the Home screen query results to the UI row models. Pure functions — no Room, no
 * Compose.
 *
 * Recents keep their input order. Recent channels whose row is missing are omitted; movies and
 * episodes without a lookup row fall back to the recent entry's name and logo.
 */
object HomeMapping {

  /** Recent channels, in recents order, resolved to their channel rows (missing → omitted). */
  fun recentsToChannels(
      recents: List<RecentEntity>,
      all: List<ChannelEntity>,
  ): List<ChannelEntity> {
    // distinctBy keeps the first row for each key; associateBy alone would keep the last.
    val byKey = all.distinctBy { it.stableKey }.associateBy { it.stableKey }
    // A key repeated in recents gives its channel twice; keys with no channel row are dropped.
    return recents.mapNotNull { byKey[it.itemKey] }
  }

  /** Category cards with per-category channel counts (0 when a category has none). */
  fun categoryCards(
      categories: List<CategoryEntity>,
      all: List<ChannelEntity>,
  ): List<CategoryCard> {
    // Channels whose categoryKey matches no category are counted but never appear on a card.
    val counts = all.groupingBy { it.categoryKey }.eachCount()
    return categories.map { CategoryCard(it.key, it.name, counts[it.key] ?: 0) }
  }

  /** "Continue" row — recent channels, movies and episodes; adult movies are excluded. */
  fun continueItems(
      recents: List<RecentEntity>,
      channels: List<ChannelEntity>,
      movies: List<ContinueLookup>,
      series: List<ContinueLookup>,
      episodes: List<EpisodeLookup>,
  ): List<ContinueItem> {
    val channelByKey = channels.distinctBy { it.stableKey }.associateBy { it.stableKey }
    val movieByKey = movies.distinctBy { it.stableKey }.associateBy { it.stableKey }
    val seriesByKey = series.distinctBy { it.stableKey }.associateBy { it.stableKey }
    val episodeByKey = episodes.distinctBy { it.stableKey }.associateBy { it.stableKey }

    // Only CHANNEL, MOVIE and EPISODE recents add items; other types, such as RECORDING, are left
    // out.
    return buildList {
      for (recent in recents) {
        when (recent.itemType) {
          "CHANNEL" -> {
            // Unlike movies and episodes, a channel recent with no channel row is skipped, because
            // the title and route are built from the row.
            val channel = channelByKey[recent.itemKey] ?: continue
            add(
                ContinueItem(
                    kind = "CHANNEL",
                    itemKey = recent.itemKey,
                    title = "${channel.number}  ${channel.name}",
                    imageUrl = channel.logoUrl,
                    progressFraction = null,
                    navRoute = "livetv?channelId=${channel.id}",
                ),
            )
          }
          "MOVIE" -> {
            val movie = movieByKey[recent.itemKey]
            // A movie with no lookup row is still listed, because isAdult is then unknown.
            if (movie?.isAdult == true) continue // adult movies are left out of Continue
            add(
                ContinueItem(
                    kind = "MOVIE",
                    itemKey = recent.itemKey,
                    title = movie?.name ?: recent.name,
                    imageUrl = movie?.posterUrl ?: recent.logoUrl,
                    progressFraction = recent.progressFraction(),
                    navRoute = "vodplayer?itemKey=${recent.itemKey}&kind=MOVIE",
                ),
            )
          }
          "EPISODE" -> {
            val episode = episodeByKey[recent.itemKey]
            val show = episode?.let { seriesByKey[it.seriesStableKey] }
            // The S/E title needs both the episode and its show, e.g. "Show — S2E5"; otherwise the
            // recent's own name is used.
            val title =
                if (episode != null && show != null) {
                  "${show.name} — S${episode.season}E${episode.episodeNum}"
                } else recent.name
            add(
                ContinueItem(
                    kind = "EPISODE",
                    itemKey = recent.itemKey,
                    title = title,
                    imageUrl = show?.posterUrl ?: recent.logoUrl,
                    progressFraction = recent.progressFraction(),
                    navRoute = "vodplayer?itemKey=${recent.itemKey}&kind=EPISODE",
                ),
            )
          }
        }
      }
    }
  }

  /**
   * Resume fractions for recordings keyed by item key — only entries with a positive position
   * and a known duration are included.
   */
  fun recordingResume(recents: List<RecentEntity>): Map<String, Float> =
      buildMap {
        for (recent in recents) {
          if (recent.itemType == "RECORDING" &&
              recent.positionMs > 0 &&
              recent.durationMs > 0
          ) {
            // E.g. 30000 of 120000 ms gives 0.25; a position past the duration is capped at 1.
            put(recent.itemKey, (recent.positionMs.toFloat() / recent.durationMs).coerceIn(0f, 1f))
          }
        }
      }

  /** The first 15 recordings as tiles, in input order. */
  fun recordingTiles(rows: List<RecordingEntity>): List<RecordingTile> =
      rows.take(RECORDINGS_RAIL_CAP).map { row ->
        RecordingTile(
            row.id,
            row.title,
            row.channelName,
            row.startedAtMs,
            row.status,
            row.failureReason,
        )
      }

  /**
   * Null, not 0, when the position or duration is zero or negative.
   */
  private fun RecentEntity.progressFraction(): Float? =
      if (positionMs > 0 && durationMs > 0) {
        (positionMs.toFloat() / durationMs).coerceIn(0f, 1f)
      } else null
}
