package com.welrolin.tv.data.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * v1 → v2.
 *
 * It adds: (a) [ProfileEntity.epgOverrideUrl] + [ProfileEntity.epgLastRefreshedAt] (null/null for
 * existing rows); (b) [ChannelEntity.stableKey] with a best-effort backfill derived from the stored
 * stream URL or tvgId/name, and re-keys CHANNEL favorites/recents to it; and
 * (c) the new `programmes` table + indexes.
 */
val MIGRATION_1_2 = object : Migration(1, 2) {
    // Order matters: stableKey must exist before the backfill, and the backfill must finish before
    // favorites and recents are re-keyed against it.
    override fun migrate(db: SupportSQLiteDatabase) {
        // (a) New nullable profile columns.
        db.execSQL("ALTER TABLE profiles ADD COLUMN epgOverrideUrl TEXT")
        db.execSQL("ALTER TABLE profiles ADD COLUMN epgLastRefreshedAt INTEGER")

        // (b) New channel stableKey + its composite index.
        db.execSQL("ALTER TABLE channels ADD COLUMN stableKey TEXT NOT NULL DEFAULT ''")
        // Deliberately non-unique: every existing row holds the '' default at this point, so a
        // unique index would fail on any profile with two or more channels.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_channels_profileId_stableKey` ON `channels` (`profileId`, `stableKey`)")

        // Backfill: Xtream = "xtream:" + last path segment of the stored stream URL up to its first
        // '.'. Non-Xtream = "m3u:" + tvgId trimmed and lowercased, as ContentRepository keys it (or
        // name when tvgId is empty). Xtream rows are identified
        // through a subquery on profiles, so no JOIN is needed.
        db.execSQL(
            """
            UPDATE channels SET stableKey = 'xtream:' || substr(
                replace(streamUrl, rtrim(streamUrl, replace(streamUrl, '/', '')), ''),
                1,
                instr(replace(streamUrl, rtrim(streamUrl, replace(streamUrl, '/', '')), ''), '.') - 1
            )
            WHERE profileId IN (SELECT p.id FROM profiles p WHERE p.type = 'XTREAM')
            """.trimIndent()
        )
        // Disjoint from the Xtream update by its WHERE clause. NULLIF turns an empty tvgId into
        // NULL, so '', blank and NULL tvgIds fall back to name.
        db.execSQL(
            """
            UPDATE channels SET stableKey = 'm3u:' || COALESCE(NULLIF(lower(trim(tvgId)), ''), name)
            WHERE profileId NOT IN (SELECT p.id FROM profiles p WHERE p.type = 'XTREAM')
            """.trimIndent()
        )

        // Re-key CHANNEL favorites/recents from the old URL itemKey to the new backfilled stableKey so
        // they still match ChannelEntity.stableKey-based queries after upgrade.
        // Orphaned rows (no matching channel) are dropped rather than left stale. UPDATE OR REPLACE
        // handles the composite-PK collision where two old rows map to the same stableKey.
        db.execSQL(
            """
            UPDATE OR REPLACE favorites SET itemKey = (
                SELECT c.stableKey FROM channels c
                WHERE c.profileId = favorites.profileId AND c.streamUrl = favorites.itemKey
            )
            WHERE itemType = 'CHANNEL' AND EXISTS (
                SELECT 1 FROM channels c
                WHERE c.profileId = favorites.profileId AND c.streamUrl = favorites.itemKey
            )
            """.trimIndent()
        )
        // Runs after the re-key, so it drops CHANNEL rows whose URL matched no channel and were
        // left holding a URL rather than a stableKey.
        db.execSQL(
            """
            DELETE FROM favorites WHERE itemType = 'CHANNEL' AND NOT EXISTS (
                SELECT 1 FROM channels c
                WHERE c.profileId = favorites.profileId AND c.stableKey = favorites.itemKey
            )
            """.trimIndent()
        )
        // The EXISTS guard matters: without it, unmatched rows would get the scalar subquery's
        // NULL as itemKey. OR REPLACE drops the older row on a primary-key clash, such as two
        // favorited channels sharing a tvgId.
        db.execSQL(
            """
            UPDATE OR REPLACE recents SET itemKey = (
                SELECT c.stableKey FROM channels c
                WHERE c.profileId = recents.profileId AND c.streamUrl = recents.itemKey
            )
            WHERE itemType = 'CHANNEL' AND EXISTS (
                SELECT 1 FROM channels c
                WHERE c.profileId = recents.profileId AND c.streamUrl = recents.itemKey
            )
            """.trimIndent()
        )
        db.execSQL(
            """
            DELETE FROM recents WHERE itemType = 'CHANNEL' AND NOT EXISTS (
                SELECT 1 FROM channels c
                WHERE c.profileId = recents.profileId AND c.stableKey = recents.itemKey
            )
            """.trimIndent()
        )

        // (c) New programmes table + indexes.
        db.execSQL("CREATE TABLE IF NOT EXISTS `programmes` (`profileId` INTEGER NOT NULL, `channelEpgId` TEXT NOT NULL, `startMs` INTEGER NOT NULL, `endMs` INTEGER NOT NULL, `title` TEXT NOT NULL, `description` TEXT, PRIMARY KEY(`profileId`, `channelEpgId`, `startMs`))")
        // Table and index definitions must match what Room generates for the entities, or Room's
        // post-migration schema check rejects the database.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_programmes_profileId_channelEpgId_endMs` ON `programmes` (`profileId`, `channelEpgId`, `endMs`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_programmes_profileId_endMs` ON `programmes` (`profileId`, `endMs`)")
    }
}

/**
 * v2 → v3 (additive only): existing rows are kept as-is; new columns are added to `profiles`
 * (vodLastRefreshedAt) and `recents` (durationMs, default 0), plus the new VOD tables.
 */
val MIGRATION_2_3 = object : Migration(2, 3) {
    // Purely additive, so existing rows need no rewrite.
    override fun migrate(db: SupportSQLiteDatabase) {
        // (a) Additive columns on existing tables.
        db.execSQL("ALTER TABLE profiles ADD COLUMN vodLastRefreshedAt INTEGER")
        // SQLite only accepts ADD COLUMN ... NOT NULL with a default, so every existing recents
        // row starts at durationMs 0.
        db.execSQL("ALTER TABLE recents ADD COLUMN durationMs INTEGER NOT NULL DEFAULT 0")

        // (b) vod_categories table + index.
        db.execSQL("CREATE TABLE IF NOT EXISTS `vod_categories` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `profileId` INTEGER NOT NULL, `kind` TEXT NOT NULL, `key` TEXT NOT NULL, `name` TEXT NOT NULL, `sortIndex` INTEGER NOT NULL)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_vod_categories_profileId_kind` ON `vod_categories` (`profileId`, `kind`)")

        // (c) movies table + indexes.
        db.execSQL("CREATE TABLE IF NOT EXISTS `movies` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `profileId` INTEGER NOT NULL, `categoryKey` TEXT NOT NULL, `streamId` INTEGER NOT NULL, `name` TEXT NOT NULL, `posterUrl` TEXT, `containerExtension` TEXT, `rating` TEXT, `year` INTEGER, `addedAtMs` INTEGER, `plot` TEXT, `detailFetchedAtMs` INTEGER, `isAdult` INTEGER NOT NULL, `stableKey` TEXT NOT NULL)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_movies_profileId` ON `movies` (`profileId`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_movies_profileId_categoryKey` ON `movies` (`profileId`, `categoryKey`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_movies_profileId_stableKey` ON `movies` (`profileId`, `stableKey`)")

        // (d) series table + indexes.
        db.execSQL("CREATE TABLE IF NOT EXISTS `series` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `profileId` INTEGER NOT NULL, `categoryKey` TEXT NOT NULL, `seriesId` INTEGER NOT NULL, `name` TEXT NOT NULL, `posterUrl` TEXT, `plot` TEXT, `rating` TEXT, `year` INTEGER, `serverLastModifiedS` INTEGER, `episodesFetchedAtMs` INTEGER, `stableKey` TEXT NOT NULL)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_series_profileId` ON `series` (`profileId`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_series_profileId_categoryKey` ON `series` (`profileId`, `categoryKey`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_series_profileId_stableKey` ON `series` (`profileId`, `stableKey`)")

        // (e) episodes table + indexes.
        db.execSQL("CREATE TABLE IF NOT EXISTS `episodes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `profileId` INTEGER NOT NULL, `seriesStableKey` TEXT NOT NULL, `episodeId` INTEGER NOT NULL, `season` INTEGER NOT NULL, `episodeNum` INTEGER NOT NULL, `title` TEXT NOT NULL, `containerExtension` TEXT, `durationSecs` INTEGER, `plot` TEXT, `stableKey` TEXT NOT NULL)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_episodes_profileId_seriesStableKey` ON `episodes` (`profileId`, `seriesStableKey`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_episodes_profileId_stableKey` ON `episodes` (`profileId`, `stableKey`)")
    }
}

/**
 * v3 → v4: adds the recordings + scheduled_recordings tables, makes stableKey UNIQUE within a
 * profile on `channels`/`movies`/`series`/`episodes` (duplicates are removed first, keeping the
 * lowest id), and deletes category rows no longer referenced by any item.
 */
val MIGRATION_3_4 = object : Migration(3, 4) {
    // Each dedupe DELETE must run before its CREATE UNIQUE INDEX, or index creation fails on the
    // duplicates. The category sweeps run last, so they see the deduplicated item tables.
    override fun migrate(db: SupportSQLiteDatabase) {
        // (a) The two all-new DVR tables.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS `recordings` (`id` INTEGER " +
                "PRIMARY KEY AUTOINCREMENT NOT NULL, `profileId` INTEGER NOT NULL, " +
                "`channelStableKey` TEXT NOT NULL, `channelName` TEXT NOT NULL, " +
                "`title` TEXT NOT NULL, `sink` TEXT NOT NULL, `target` TEXT NOT NULL, " +
                "`startedAtMs` INTEGER NOT NULL, `endedAtMs` INTEGER, " +
                "`bytesWritten` INTEGER NOT NULL, `durationMs` INTEGER NOT NULL, " +
                "`status` TEXT NOT NULL, `failureReason` TEXT)"
        )
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_recordings_profileId` ON `recordings` (`profileId`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_recordings_profileId_status` ON `recordings` (`profileId`, `status`)")

        db.execSQL(
            "CREATE TABLE IF NOT EXISTS `scheduled_recordings` (`id` INTEGER " +
                "PRIMARY KEY AUTOINCREMENT NOT NULL, `profileId` INTEGER NOT NULL, " +
                "`channelStableKey` TEXT NOT NULL, `channelName` TEXT NOT NULL, " +
                "`title` TEXT NOT NULL, `startMs` INTEGER NOT NULL, `endMs` INTEGER NOT NULL, " +
                "`status` TEXT NOT NULL, `missedReason` TEXT)"
        )
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_scheduled_recordings_profileId` ON `scheduled_recordings` (`profileId`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_scheduled_recordings_profileId_startMs` ON `scheduled_recordings` (`profileId`, `startMs`)")

        // (b) channels: tighten UNIQUE(profileId, stableKey) — dedupe any rows the old
        // non-unique composite index let coexist (keep the oldest id per pair) first, then
        // replace the plain index with a unique one of the same name.
        db.execSQL("DELETE FROM channels WHERE id NOT IN (SELECT MIN(id) FROM channels GROUP BY profileId, stableKey)")
        // The drop is required because the unique index reuses this name, and CREATE ... IF NOT
        // EXISTS would otherwise be a no-op that leaves the plain index in place.
        db.execSQL("DROP INDEX IF EXISTS `index_channels_profileId_stableKey`")
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_channels_profileId_stableKey` ON `channels` (`profileId`, `stableKey`)")

        // (c) movies/series: same tightening, UNIQUE(profileId, stableKey).
        db.execSQL("DELETE FROM movies WHERE id NOT IN (SELECT MIN(id) FROM movies GROUP BY profileId, stableKey)")
        db.execSQL("DROP INDEX IF EXISTS `index_movies_profileId_stableKey`")
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_movies_profileId_stableKey` ON `movies` (`profileId`, `stableKey`)")

        // Same keep-lowest-id dedupe, then the same drop-and-recreate of the index, as for
        // channels and movies.
        db.execSQL("DELETE FROM series WHERE id NOT IN (SELECT MIN(id) FROM series GROUP BY profileId, stableKey)")
        db.execSQL("DROP INDEX IF EXISTS `index_series_profileId_stableKey`")
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_series_profileId_stableKey` ON `series` (`profileId`, `stableKey`)")

        // (d) episodes: same tightening, UNIQUE(profileId, stableKey).
        db.execSQL("DELETE FROM episodes WHERE id NOT IN (SELECT MIN(id) FROM episodes GROUP BY profileId, stableKey)")
        // Dropping first is needed here too, because the unique index reuses the plain index's
        // name.
        db.execSQL("DROP INDEX IF EXISTS `index_episodes_profileId_stableKey`")
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_episodes_profileId_stableKey` ON `episodes` (`profileId`, `stableKey`)")

        // (e) Orphaned `vod_categories` rows whose key no longer appears on any movie/series.
        db.execSQL(
            "DELETE FROM vod_categories WHERE kind = 'MOVIE' AND NOT EXISTS " +
                "(SELECT 1 FROM movies m WHERE m.profileId = vod_categories.profileId " +
                "AND m.categoryKey = vod_categories.`key`)"
        )
        // `key` is quoted because KEY is an SQLite keyword. Each sweep is scoped by profileId, so
        // the same key under another profile never keeps a row alive.
        db.execSQL(
            "DELETE FROM vod_categories WHERE kind = 'SERIES' AND NOT EXISTS " +
                "(SELECT 1 FROM series s WHERE s.profileId = vod_categories.profileId " +
                "AND s.categoryKey = vod_categories.`key`)"
        )

        // (f) The same orphan sweep for live categories:
        // channels.categoryKey → categories.`key`, scoped by profileId.
        db.execSQL(
            "DELETE FROM categories WHERE NOT EXISTS " +
                "(SELECT 1 FROM channels c WHERE c.profileId = categories.profileId " +
                "AND c.categoryKey = categories.`key`)"
        )
    }
}
