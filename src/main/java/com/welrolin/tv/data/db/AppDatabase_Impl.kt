/*
 * Creates and checks the SQLite schema for the app's twelve tables, and gives out one data-access
 * object per area through this AppDatabase subclass. createOpenDelegate supplies the hooks the
 * Room runtime calls when the file is opened. createAllTables builds a new file, dropAllTables
 * discards the tables, onPreMigrate runs before migrations, and onValidateSchema then compares the
 * live tables with the layout this class expects. The same twelve table names appear in creation,
 * dropping, validation, the invalidation tracker and clearAllTables, so adding or renaming a table
 * means changing each of those places. Each DAO is built on its first request and reused for the
 * life of this database object.
 */
package com.welrolin.tv.data.db

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

/**
 * Unchecked casts and deprecated APIs are silenced for the whole class. Each DAO it creates is
 * handed this instance as its database.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Kotlin's default lazy is synchronized, so two threads calling profileDao() for the first time
   * still end up sharing one ProfileDao_Impl. The six DAO fields below follow the same pattern.
   */
  private val _profileDao: Lazy<ProfileDao> = lazy {
    ProfileDao_Impl(this)
  }

  /**
   * Backs contentDao(). It is not constructed until that accessor is first called.
   */
  private val _contentDao: Lazy<ContentDao> = lazy {
    ContentDao_Impl(this)
  }

  /**
   * Backs favoriteDao(). It is created once, on first use.
   */
  private val _favoriteDao: Lazy<FavoriteDao> = lazy {
    FavoriteDao_Impl(this)
  }

  /**
   * Backs recentDao(). It is created once, on first use.
   */
  private val _recentDao: Lazy<RecentDao> = lazy {
    RecentDao_Impl(this)
  }

  /**
   * Backs programmeDao(). It is created once, on first use.
   */
  private val _programmeDao: Lazy<ProgrammeDao> = lazy {
    ProgrammeDao_Impl(this)
  }

  /**
   * Backs vodDao(). It is created once, on first use.
   */
  private val _vodDao: Lazy<VodDao> = lazy {
    VodDao_Impl(this)
  }

  /**
   * Backs recordingDao(). It is created once, on first use.
   */
  private val _recordingDao: Lazy<RecordingDao> = lazy {
    RecordingDao_Impl(this)
  }

  /**
   * Returns the delegate the runtime uses to create, migrate, validate and open the file. Its
   * hooks work only on the connection they are given and keep no state of their own.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The runtime compares schema version 4 with the version stored in the file to decide whether
    // migrations must run. The first hash is also written into room_master_table by
    // createAllTables, which lets a file built for a different schema at the same version be
    // detected. The second string is the legacy form of the identity, accepted as an alternative.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(4, "4217eaceb41a2730740d0bcc54aa2484", "2181fff185f3f893f64c0150dbca7683") {
      // Called for a new file, and again after dropAllTables to rebuild. Every statement uses IF
      // NOT EXISTS, so running it again leaves existing tables and indices alone. The columns, NOT
      // NULL flags, primary keys and index names here must match onValidateSchema exactly, or even
      // a freshly created file fails validation.
      public override fun createAllTables(connection: SQLiteConnection) {
        // With AUTOINCREMENT, SQLite never assigns an id at or below the highest one already used,
        // even after rows are deleted. username, password and the URL and timestamp columns accept
        // NULL. No table declares a foreign key to profiles, so deleting a profile does not itself
        // remove rows in other tables that carry its id in profileId.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `profiles` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `type` TEXT NOT NULL, `source` TEXT NOT NULL, `username` TEXT, `password` TEXT, `epgUrl` TEXT, `lastRefreshedAt` INTEGER, `epgOverrideUrl` TEXT, `epgLastRefreshedAt` INTEGER, `vodLastRefreshedAt` INTEGER)")
        // Nothing in this schema makes key unique, not even within one profile. The only index on
        // this table is the non-unique profileId index below.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `categories` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `profileId` INTEGER NOT NULL, `key` TEXT NOT NULL, `name` TEXT NOT NULL, `sortIndex` INTEGER NOT NULL)")
        // Lets queries that filter categories by profileId use the index instead of scanning the
        // whole table.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_categories_profileId` ON `categories` (`profileId`)")
        // number, name, streamUrl and stableKey are required. logoUrl and tvgId may be NULL.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `channels` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `profileId` INTEGER NOT NULL, `categoryKey` TEXT NOT NULL, `number` INTEGER NOT NULL, `name` TEXT NOT NULL, `logoUrl` TEXT, `tvgId` TEXT, `streamUrl` TEXT NOT NULL, `stableKey` TEXT NOT NULL)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_channels_profileId` ON `channels` (`profileId`)")
        // Because SQLite can use the leftmost columns of a composite index, this index serves
        // filters on profileId together with categoryKey, with profileId leading.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_channels_profileId_categoryKey` ON `channels` (`profileId`, `categoryKey`)")
        // The uniqueness applies to the pair. Profiles 1 and 2 may both hold stableKey a, but a
        // second a in profile 1 violates the index. That insert fails, or under a REPLACE conflict
        // strategy the older row is deleted first.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_channels_profileId_stableKey` ON `channels` (`profileId`, `stableKey`)")
        // There is no surrogate id: the triple (profileId, itemType, itemKey) is the key. An item
        // can be stored at most once per profile and type, and the same itemKey may appear once
        // under each different itemType.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `favorites` (`profileId` INTEGER NOT NULL, `itemType` TEXT NOT NULL, `itemKey` TEXT NOT NULL, `addedAt` INTEGER NOT NULL, PRIMARY KEY(`profileId`, `itemType`, `itemKey`))")
        // Uses the same key triple as favorites, so a second row for an item already present
        // conflicts rather than adding a duplicate. positionMs, durationMs and lastWatchedAt must
        // hold a number on every row.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `recents` (`profileId` INTEGER NOT NULL, `itemType` TEXT NOT NULL, `itemKey` TEXT NOT NULL, `name` TEXT NOT NULL, `logoUrl` TEXT, `lastWatchedAt` INTEGER NOT NULL, `positionMs` INTEGER NOT NULL, `durationMs` INTEGER NOT NULL, PRIMARY KEY(`profileId`, `itemType`, `itemKey`))")
        // The key is (profileId, channelEpgId, startMs). For example, two rows (1, x, 1000)
        // collide even if their endMs and title differ, so only one programme per channel can
        // start at a given millisecond.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `programmes` (`profileId` INTEGER NOT NULL, `channelEpgId` TEXT NOT NULL, `startMs` INTEGER NOT NULL, `endMs` INTEGER NOT NULL, `title` TEXT NOT NULL, `description` TEXT, PRIMARY KEY(`profileId`, `channelEpgId`, `startMs`))")
        // The leading columns fix profile and channel, so a condition on endMs can be read as a
        // range of this index rather than by scanning every programme of the channel.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_programmes_profileId_channelEpgId_endMs` ON `programmes` (`profileId`, `channelEpgId`, `endMs`)")
        // Gives the same range access on endMs across all channels of a profile, without naming a
        // channel.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_programmes_profileId_endMs` ON `programmes` (`profileId`, `endMs`)")
        // Rows of every kind share this table and are told apart only by the kind text. key and
        // name carry no uniqueness constraint.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `vod_categories` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `profileId` INTEGER NOT NULL, `kind` TEXT NOT NULL, `key` TEXT NOT NULL, `name` TEXT NOT NULL, `sortIndex` INTEGER NOT NULL)")
        // Serves lookups that fix both profileId and kind. Queries on profileId alone can also use
        // it as a prefix.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_vod_categories_profileId_kind` ON `vod_categories` (`profileId`, `kind`)")
        // SQLite has no separate boolean storage class; isAdult is declared INTEGER NOT NULL, so
        // every insert must give it a value. year, addedAtMs, detailFetchedAtMs and the text
        // details may be NULL.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `movies` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `profileId` INTEGER NOT NULL, `categoryKey` TEXT NOT NULL, `streamId` INTEGER NOT NULL, `name` TEXT NOT NULL, `posterUrl` TEXT, `containerExtension` TEXT, `rating` TEXT, `year` INTEGER, `addedAtMs` INTEGER, `plot` TEXT, `detailFetchedAtMs` INTEGER, `isAdult` INTEGER NOT NULL, `stableKey` TEXT NOT NULL)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_movies_profileId` ON `movies` (`profileId`)")
        // Composite index that serves filters on profileId together with categoryKey.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_movies_profileId_categoryKey` ON `movies` (`profileId`, `categoryKey`)")
        // Works the same way as the channels rule: stableKey must be unique only within one
        // profile.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_movies_profileId_stableKey` ON `movies` (`profileId`, `stableKey`)")
        // Episodes carry a seriesStableKey text column, indexed with profileId in their own table.
        // No foreign key ties that column to a row here, so the schema does not check that the
        // series exists.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `series` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `profileId` INTEGER NOT NULL, `categoryKey` TEXT NOT NULL, `seriesId` INTEGER NOT NULL, `name` TEXT NOT NULL, `posterUrl` TEXT, `plot` TEXT, `rating` TEXT, `year` INTEGER, `serverLastModifiedS` INTEGER, `episodesFetchedAtMs` INTEGER, `stableKey` TEXT NOT NULL)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_series_profileId` ON `series` (`profileId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_series_profileId_categoryKey` ON `series` (`profileId`, `categoryKey`)")
        // Within one profile, two series with the same stableKey cannot coexist. Across profiles
        // they can.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_series_profileId_stableKey` ON `series` (`profileId`, `stableKey`)")
        // season and episodeNum are required integers, but nothing stops two rows from sharing
        // them. Uniqueness holds only for (profileId, stableKey).
        connection.execSQL("CREATE TABLE IF NOT EXISTS `episodes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `profileId` INTEGER NOT NULL, `seriesStableKey` TEXT NOT NULL, `episodeId` INTEGER NOT NULL, `season` INTEGER NOT NULL, `episodeNum` INTEGER NOT NULL, `title` TEXT NOT NULL, `containerExtension` TEXT, `durationSecs` INTEGER, `plot` TEXT, `stableKey` TEXT NOT NULL)")
        // Lets all episodes of one series in one profile be found by index on (profileId,
        // seriesStableKey).
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_episodes_profileId_seriesStableKey` ON `episodes` (`profileId`, `seriesStableKey`)")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_episodes_profileId_stableKey` ON `episodes` (`profileId`, `stableKey`)")
        // endedAtMs and failureReason may be NULL, while bytesWritten and durationMs need a number
        // on every insert. status is free text; no CHECK limits its values.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `recordings` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `profileId` INTEGER NOT NULL, `channelStableKey` TEXT NOT NULL, `channelName` TEXT NOT NULL, `title` TEXT NOT NULL, `sink` TEXT NOT NULL, `target` TEXT NOT NULL, `startedAtMs` INTEGER NOT NULL, `endedAtMs` INTEGER, `bytesWritten` INTEGER NOT NULL, `durationMs` INTEGER NOT NULL, `status` TEXT NOT NULL, `failureReason` TEXT)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_recordings_profileId` ON `recordings` (`profileId`)")
        // Serves lookups of a profile's recordings filtered by the status text.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_recordings_profileId_status` ON `recordings` (`profileId`, `status`)")
        // startMs and endMs are both required. The schema does not check that endMs is after
        // startMs.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `scheduled_recordings` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `profileId` INTEGER NOT NULL, `channelStableKey` TEXT NOT NULL, `channelName` TEXT NOT NULL, `title` TEXT NOT NULL, `startMs` INTEGER NOT NULL, `endMs` INTEGER NOT NULL, `status` TEXT NOT NULL, `missedReason` TEXT)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_scheduled_recordings_profileId` ON `scheduled_recordings` (`profileId`)")
        // With profileId leading, startMs can be scanned as a range or read in order for one
        // profile.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_scheduled_recordings_profileId_startMs` ON `scheduled_recordings` (`profileId`, `startMs`)")
        // Bookkeeping table the runtime reads to learn which schema hash built this file. It is
        // not one of the twelve tables that are dropped, cleared or tracked below.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on a fixed primary key keeps a single row, so running creation again
        // overwrites the stored hash instead of adding a row. This hash must equal the identity
        // passed to the delegate, or opening the file reports a schema mismatch.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4217eaceb41a2730740d0bcc54aa2484')")
      }

      // Drops the twelve entity tables; SQLite removes their indices with them, and
      // room_master_table stays. The runtime calls this when it discards data instead of
      // migrating, then rebuilds the tables with createAllTables.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `profiles`")
        connection.execSQL("DROP TABLE IF EXISTS `categories`")
        connection.execSQL("DROP TABLE IF EXISTS `channels`")
        connection.execSQL("DROP TABLE IF EXISTS `favorites`")
        connection.execSQL("DROP TABLE IF EXISTS `recents`")
        connection.execSQL("DROP TABLE IF EXISTS `programmes`")
        connection.execSQL("DROP TABLE IF EXISTS `vod_categories`")
        connection.execSQL("DROP TABLE IF EXISTS `movies`")
        connection.execSQL("DROP TABLE IF EXISTS `series`")
        connection.execSQL("DROP TABLE IF EXISTS `episodes`")
        connection.execSQL("DROP TABLE IF EXISTS `recordings`")
        connection.execSQL("DROP TABLE IF EXISTS `scheduled_recordings`")
      }

      // Runs on every open, after any creation or migration. It sets up the invalidation tracker
      // on this connection so that writes to the tracked tables can be reported to observers.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Before migration steps alter tables, removes any full-text-search content sync triggers
      // left in the file.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      // Nothing extra is needed after first creation, because createAllTables has already written
      // the tables and the hash row.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // No steps follow migrations here. The result is checked by onValidateSchema.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // For each table in turn, builds the expected TableInfo, reads the live layout from SQLite
      // with read, and compares the two. The checks stop at the first mismatch, so a failure names
      // only the earliest differing table in this order, even if later tables also differ. The
      // message gives the table, its entity class, and both layouts.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        // The Column arguments are: name, declared type, NOT NULL flag, position in the primary
        // key (0 when not part of it), default value, and origin. Here id is position 1 of a
        // one-column key. The LinkedHashMap keeps the columns in declaration order.
        val _columnsProfiles: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsProfiles.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProfiles.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProfiles.put("type", TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProfiles.put("source", TableInfo.Column("source", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProfiles.put("username", TableInfo.Column("username", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProfiles.put("password", TableInfo.Column("password", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProfiles.put("epgUrl", TableInfo.Column("epgUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProfiles.put("lastRefreshedAt", TableInfo.Column("lastRefreshedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProfiles.put("epgOverrideUrl", TableInfo.Column("epgOverrideUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProfiles.put("epgLastRefreshedAt", TableInfo.Column("epgLastRefreshedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProfiles.put("vodLastRefreshedAt", TableInfo.Column("vodLastRefreshedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // profiles declares no foreign keys and no indices, which matches its CREATE statement.
        val _foreignKeysProfiles: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesProfiles: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoProfiles: TableInfo = TableInfo("profiles", _columnsProfiles, _foreignKeysProfiles, _indicesProfiles)
        // Reads the table's columns, foreign keys and indices as they exist in the opened file.
        val _existingProfiles: TableInfo = read(connection, "profiles")
        // TableInfo equality compares columns, foreign keys and indices. A mismatch ends
        // validation here with a failed result.
        if (!_infoProfiles.equals(_existingProfiles)) {
          // trimMargin strips each line up to its bar, so the message opens with the table name
          // and entity class, followed by the expected layout, then the layout found.
          return RoomOpenDelegate.ValidationResult(false, """
              |profiles(com.welrolin.tv.data.db.ProfileEntity).
              | Expected:
              |""".trimMargin() + _infoProfiles + "\n" +
                  " Found:\n" + _existingProfiles)
        }
        // Categories has a one-column key on id and one index.
        val _columnsCategories: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsCategories.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCategories.put("profileId", TableInfo.Column("profileId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCategories.put("key", TableInfo.Column("key", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCategories.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCategories.put("sortIndex", TableInfo.Column("sortIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCategories: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCategories: MutableSet<TableInfo.Index> = mutableSetOf()
        // Index arguments are name, unique flag, column list, and one sort order per column. false
        // here matches the plain CREATE INDEX in createAllTables.
        _indicesCategories.add(TableInfo.Index("index_categories_profileId", false, listOf("profileId"), listOf("ASC")))
        val _infoCategories: TableInfo = TableInfo("categories", _columnsCategories, _foreignKeysCategories, _indicesCategories)
        val _existingCategories: TableInfo = read(connection, "categories")
        if (!_infoCategories.equals(_existingCategories)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |categories(com.welrolin.tv.data.db.CategoryEntity).
              | Expected:
              |""".trimMargin() + _infoCategories + "\n" +
                  " Found:\n" + _existingCategories)
        }
        // Expects the channels layout: required stableKey and streamUrl, nullable logoUrl and
        // tvgId.
        val _columnsChannels: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsChannels.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("profileId", TableInfo.Column("profileId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("categoryKey", TableInfo.Column("categoryKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("number", TableInfo.Column("number", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("logoUrl", TableInfo.Column("logoUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("tvgId", TableInfo.Column("tvgId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("streamUrl", TableInfo.Column("streamUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("stableKey", TableInfo.Column("stableKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysChannels: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesChannels: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesChannels.add(TableInfo.Index("index_channels_profileId", false, listOf("profileId"), listOf("ASC")))
        // Columns are listed in index order: profileId first, then categoryKey, each ascending.
        _indicesChannels.add(TableInfo.Index("index_channels_profileId_categoryKey", false, listOf("profileId", "categoryKey"), listOf("ASC", "ASC")))
        // true matches CREATE UNIQUE INDEX. If the flag and the CREATE statement disagree, a
        // freshly created file fails its own validation.
        _indicesChannels.add(TableInfo.Index("index_channels_profileId_stableKey", true, listOf("profileId", "stableKey"), listOf("ASC", "ASC")))
        val _infoChannels: TableInfo = TableInfo("channels", _columnsChannels, _foreignKeysChannels, _indicesChannels)
        val _existingChannels: TableInfo = read(connection, "channels")
        if (!_infoChannels.equals(_existingChannels)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |channels(com.welrolin.tv.data.db.ChannelEntity).
              | Expected:
              |""".trimMargin() + _infoChannels + "\n" +
                  " Found:\n" + _existingChannels)
        }
        // Favorites has no id column; the composite key positions below take its place.
        val _columnsFavorites: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        // Positions 1, 2 and 3 record the order of the composite key (profileId, itemType,
        // itemKey). Swapping two of them would make the expected key differ from the PRIMARY KEY
        // clause created above.
        _columnsFavorites.put("profileId", TableInfo.Column("profileId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFavorites.put("itemType", TableInfo.Column("itemType", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFavorites.put("itemKey", TableInfo.Column("itemKey", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY))
        // addedAt has position 0, so it is required but not part of the key.
        _columnsFavorites.put("addedAt", TableInfo.Column("addedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysFavorites: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesFavorites: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoFavorites: TableInfo = TableInfo("favorites", _columnsFavorites, _foreignKeysFavorites, _indicesFavorites)
        val _existingFavorites: TableInfo = read(connection, "favorites")
        if (!_infoFavorites.equals(_existingFavorites)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |favorites(com.welrolin.tv.data.db.FavoriteEntity).
              | Expected:
              |""".trimMargin() + _infoFavorites + "\n" +
                  " Found:\n" + _existingFavorites)
        }
        // recents uses the same three-column key as favorites, with positions 1 to 3.
        val _columnsRecents: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsRecents.put("profileId", TableInfo.Column("profileId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecents.put("itemType", TableInfo.Column("itemType", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecents.put("itemKey", TableInfo.Column("itemKey", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecents.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // logoUrl is the only column of recents expected to allow NULL.
        _columnsRecents.put("logoUrl", TableInfo.Column("logoUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecents.put("lastWatchedAt", TableInfo.Column("lastWatchedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecents.put("positionMs", TableInfo.Column("positionMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecents.put("durationMs", TableInfo.Column("durationMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysRecents: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesRecents: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoRecents: TableInfo = TableInfo("recents", _columnsRecents, _foreignKeysRecents, _indicesRecents)
        val _existingRecents: TableInfo = read(connection, "recents")
        if (!_infoRecents.equals(_existingRecents)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |recents(com.welrolin.tv.data.db.RecentEntity).
              | Expected:
              |""".trimMargin() + _infoRecents + "\n" +
                  " Found:\n" + _existingRecents)
        }
        // Programmes is keyed by three columns and has two secondary indices.
        val _columnsProgrammes: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsProgrammes.put("profileId", TableInfo.Column("profileId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProgrammes.put("channelEpgId", TableInfo.Column("channelEpgId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        // startMs is position 3 of the key. endMs, at position 0, is indexed but not part of the
        // key.
        _columnsProgrammes.put("startMs", TableInfo.Column("startMs", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProgrammes.put("endMs", TableInfo.Column("endMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProgrammes.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProgrammes.put("description", TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysProgrammes: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesProgrammes: MutableSet<TableInfo.Index> = mutableSetOf()
        // Three ASC entries, one per indexed column, in the same order as the column list.
        _indicesProgrammes.add(TableInfo.Index("index_programmes_profileId_channelEpgId_endMs", false, listOf("profileId", "channelEpgId", "endMs"), listOf("ASC", "ASC", "ASC")))
        _indicesProgrammes.add(TableInfo.Index("index_programmes_profileId_endMs", false, listOf("profileId", "endMs"), listOf("ASC", "ASC")))
        val _infoProgrammes: TableInfo = TableInfo("programmes", _columnsProgrammes, _foreignKeysProgrammes, _indicesProgrammes)
        val _existingProgrammes: TableInfo = read(connection, "programmes")
        if (!_infoProgrammes.equals(_existingProgrammes)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |programmes(com.welrolin.tv.data.db.ProgrammeEntity).
              | Expected:
              |""".trimMargin() + _infoProgrammes + "\n" +
                  " Found:\n" + _existingProgrammes)
        }
        // vod_categories has a single id key and one composite index.
        val _columnsVodCategories: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsVodCategories.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVodCategories.put("profileId", TableInfo.Column("profileId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVodCategories.put("kind", TableInfo.Column("kind", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVodCategories.put("key", TableInfo.Column("key", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVodCategories.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVodCategories.put("sortIndex", TableInfo.Column("sortIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysVodCategories: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesVodCategories: MutableSet<TableInfo.Index> = mutableSetOf()
        // The expected index is non-unique, so rows repeating (profileId, kind) are allowed.
        _indicesVodCategories.add(TableInfo.Index("index_vod_categories_profileId_kind", false, listOf("profileId", "kind"), listOf("ASC", "ASC")))
        val _infoVodCategories: TableInfo = TableInfo("vod_categories", _columnsVodCategories, _foreignKeysVodCategories, _indicesVodCategories)
        val _existingVodCategories: TableInfo = read(connection, "vod_categories")
        if (!_infoVodCategories.equals(_existingVodCategories)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |vod_categories(com.welrolin.tv.data.db.VodCategoryEntity).
              | Expected:
              |""".trimMargin() + _infoVodCategories + "\n" +
                  " Found:\n" + _existingVodCategories)
        }
        // Movies: fourteen columns, three indices, one of them unique.
        val _columnsMovies: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsMovies.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMovies.put("profileId", TableInfo.Column("profileId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMovies.put("categoryKey", TableInfo.Column("categoryKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMovies.put("streamId", TableInfo.Column("streamId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMovies.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMovies.put("posterUrl", TableInfo.Column("posterUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMovies.put("containerExtension", TableInfo.Column("containerExtension", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMovies.put("rating", TableInfo.Column("rating", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMovies.put("year", TableInfo.Column("year", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMovies.put("addedAtMs", TableInfo.Column("addedAtMs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMovies.put("plot", TableInfo.Column("plot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMovies.put("detailFetchedAtMs", TableInfo.Column("detailFetchedAtMs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // isAdult is expected as a NOT NULL INTEGER, matching the CREATE statement.
        _columnsMovies.put("isAdult", TableInfo.Column("isAdult", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMovies.put("stableKey", TableInfo.Column("stableKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMovies: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMovies: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesMovies.add(TableInfo.Index("index_movies_profileId", false, listOf("profileId"), listOf("ASC")))
        _indicesMovies.add(TableInfo.Index("index_movies_profileId_categoryKey", false, listOf("profileId", "categoryKey"), listOf("ASC", "ASC")))
        // The unique flag here must match the UNIQUE index on (profileId, stableKey) in the movies
        // DDL.
        _indicesMovies.add(TableInfo.Index("index_movies_profileId_stableKey", true, listOf("profileId", "stableKey"), listOf("ASC", "ASC")))
        val _infoMovies: TableInfo = TableInfo("movies", _columnsMovies, _foreignKeysMovies, _indicesMovies)
        val _existingMovies: TableInfo = read(connection, "movies")
        if (!_infoMovies.equals(_existingMovies)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |movies(com.welrolin.tv.data.db.MovieEntity).
              | Expected:
              |""".trimMargin() + _infoMovies + "\n" +
                  " Found:\n" + _existingMovies)
        }
        // Series follows the movies pattern: id key, profile and category indices, and stableKey
        // unique per profile.
        val _columnsSeries: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsSeries.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeries.put("profileId", TableInfo.Column("profileId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeries.put("categoryKey", TableInfo.Column("categoryKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeries.put("seriesId", TableInfo.Column("seriesId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeries.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeries.put("posterUrl", TableInfo.Column("posterUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeries.put("plot", TableInfo.Column("plot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeries.put("rating", TableInfo.Column("rating", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeries.put("year", TableInfo.Column("year", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // serverLastModifiedS and episodesFetchedAtMs are expected to be nullable INTEGER columns.
        _columnsSeries.put("serverLastModifiedS", TableInfo.Column("serverLastModifiedS", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeries.put("episodesFetchedAtMs", TableInfo.Column("episodesFetchedAtMs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeries.put("stableKey", TableInfo.Column("stableKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSeries: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSeries: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesSeries.add(TableInfo.Index("index_series_profileId", false, listOf("profileId"), listOf("ASC")))
        _indicesSeries.add(TableInfo.Index("index_series_profileId_categoryKey", false, listOf("profileId", "categoryKey"), listOf("ASC", "ASC")))
        _indicesSeries.add(TableInfo.Index("index_series_profileId_stableKey", true, listOf("profileId", "stableKey"), listOf("ASC", "ASC")))
        val _infoSeries: TableInfo = TableInfo("series", _columnsSeries, _foreignKeysSeries, _indicesSeries)
        val _existingSeries: TableInfo = read(connection, "series")
        if (!_infoSeries.equals(_existingSeries)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |series(com.welrolin.tv.data.db.SeriesEntity).
              | Expected:
              |""".trimMargin() + _infoSeries + "\n" +
                  " Found:\n" + _existingSeries)
        }
        // Episodes link to series only through a text column; no foreign key is expected.
        val _columnsEpisodes: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsEpisodes.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("profileId", TableInfo.Column("profileId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // seriesStableKey is checked as a plain required TEXT column, matching the empty foreign
        // key set below.
        _columnsEpisodes.put("seriesStableKey", TableInfo.Column("seriesStableKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("episodeId", TableInfo.Column("episodeId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("season", TableInfo.Column("season", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("episodeNum", TableInfo.Column("episodeNum", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("containerExtension", TableInfo.Column("containerExtension", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("durationSecs", TableInfo.Column("durationSecs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("plot", TableInfo.Column("plot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("stableKey", TableInfo.Column("stableKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysEpisodes: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesEpisodes: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesEpisodes.add(TableInfo.Index("index_episodes_profileId_seriesStableKey", false, listOf("profileId", "seriesStableKey"), listOf("ASC", "ASC")))
        // This is the only unique rule on episodes; season and episode numbers may repeat.
        _indicesEpisodes.add(TableInfo.Index("index_episodes_profileId_stableKey", true, listOf("profileId", "stableKey"), listOf("ASC", "ASC")))
        val _infoEpisodes: TableInfo = TableInfo("episodes", _columnsEpisodes, _foreignKeysEpisodes, _indicesEpisodes)
        val _existingEpisodes: TableInfo = read(connection, "episodes")
        if (!_infoEpisodes.equals(_existingEpisodes)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |episodes(com.welrolin.tv.data.db.EpisodeEntity).
              | Expected:
              |""".trimMargin() + _infoEpisodes + "\n" +
                  " Found:\n" + _existingEpisodes)
        }
        // Recordings: thirteen columns, two non-unique indices.
        val _columnsRecordings: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsRecordings.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecordings.put("profileId", TableInfo.Column("profileId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecordings.put("channelStableKey", TableInfo.Column("channelStableKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecordings.put("channelName", TableInfo.Column("channelName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecordings.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecordings.put("sink", TableInfo.Column("sink", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecordings.put("target", TableInfo.Column("target", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecordings.put("startedAtMs", TableInfo.Column("startedAtMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // endedAtMs is expected to allow NULL, while bytesWritten and durationMs below are
        // expected NOT NULL.
        _columnsRecordings.put("endedAtMs", TableInfo.Column("endedAtMs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecordings.put("bytesWritten", TableInfo.Column("bytesWritten", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecordings.put("durationMs", TableInfo.Column("durationMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecordings.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecordings.put("failureReason", TableInfo.Column("failureReason", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysRecordings: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesRecordings: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesRecordings.add(TableInfo.Index("index_recordings_profileId", false, listOf("profileId"), listOf("ASC")))
        // Composite index with profileId before status, both ascending.
        _indicesRecordings.add(TableInfo.Index("index_recordings_profileId_status", false, listOf("profileId", "status"), listOf("ASC", "ASC")))
        val _infoRecordings: TableInfo = TableInfo("recordings", _columnsRecordings, _foreignKeysRecordings, _indicesRecordings)
        val _existingRecordings: TableInfo = read(connection, "recordings")
        if (!_infoRecordings.equals(_existingRecordings)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |recordings(com.welrolin.tv.data.db.RecordingEntity).
              | Expected:
              |""".trimMargin() + _infoRecordings + "\n" +
                  " Found:\n" + _existingRecordings)
        }
        // Scheduled recordings is the last table checked. A mismatch here is reported only when
        // all eleven earlier tables already match.
        val _columnsScheduledRecordings: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsScheduledRecordings.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsScheduledRecordings.put("profileId", TableInfo.Column("profileId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsScheduledRecordings.put("channelStableKey", TableInfo.Column("channelStableKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsScheduledRecordings.put("channelName", TableInfo.Column("channelName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsScheduledRecordings.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsScheduledRecordings.put("startMs", TableInfo.Column("startMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsScheduledRecordings.put("endMs", TableInfo.Column("endMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsScheduledRecordings.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsScheduledRecordings.put("missedReason", TableInfo.Column("missedReason", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysScheduledRecordings: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesScheduledRecordings: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesScheduledRecordings.add(TableInfo.Index("index_scheduled_recordings_profileId", false, listOf("profileId"), listOf("ASC")))
        // Matches the (profileId, startMs) index created above.
        _indicesScheduledRecordings.add(TableInfo.Index("index_scheduled_recordings_profileId_startMs", false, listOf("profileId", "startMs"), listOf("ASC", "ASC")))
        val _infoScheduledRecordings: TableInfo = TableInfo("scheduled_recordings", _columnsScheduledRecordings, _foreignKeysScheduledRecordings, _indicesScheduledRecordings)
        val _existingScheduledRecordings: TableInfo = read(connection, "scheduled_recordings")
        if (!_infoScheduledRecordings.equals(_existingScheduledRecordings)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |scheduled_recordings(com.welrolin.tv.data.db.ScheduledRecordingEntity).
              | Expected:
              |""".trimMargin() + _infoScheduledRecordings + "\n" +
                  " Found:\n" + _existingScheduledRecordings)
        }
        // Reached only after all twelve tables match; the null message marks success.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * Builds the tracker that watches the twelve tables for writes so queries that observe them can
   * be refreshed.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    // Empty because no FTS tables are declared, so there are no shadow tables to map back to a
    // content table.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    // Empty because the schema defines no views.
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // This table list must contain every entity table. A table left out here would not notify
    // observers when it changes.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "profiles", "categories", "channels", "favorites", "recents", "programmes", "vod_categories", "movies", "series", "episodes", "recordings", "scheduled_recordings")
  }

  /**
   * Deletes every row from the twelve tables but keeps their structure, indices and the hash row.
   */
  public override fun clearAllTables() {
    // false tells performClear that no foreign keys need special handling, which matches the empty
    // foreign key sets checked in onValidateSchema.
    super.performClear(false, "profiles", "categories", "channels", "favorites", "recents", "programmes", "vod_categories", "movies", "series", "episodes", "recordings", "scheduled_recordings")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation reports it needs. The
   * runtime uses this to match the converter instances it was given to the DAOs that use them.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // Keyed by the interface, not the implementation, since callers ask for DAOs by interface
    // type.
    _typeConvertersMap.put(ProfileDao::class, ProfileDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ContentDao::class, ContentDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(FavoriteDao::class, FavoriteDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(RecentDao::class, RecentDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ProgrammeDao::class, ProgrammeDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(VodDao::class, VodDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(RecordingDao::class, RecordingDao_Impl.getRequiredConverters())
    // Each of the seven DAOs appears exactly once.
    return _typeConvertersMap
  }

  /**
   * Empty: this database requires no auto-migration spec classes.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Returns an empty list, so this class adds no automatic migrations. Upgrading a file from an
   * older version depends on the migrations or fallback given to the database builder.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each accessor reads its lazy field. The first call builds the DAO, and later calls return the
   * same object.
   */
  public override fun profileDao(): ProfileDao = _profileDao.value

  public override fun contentDao(): ContentDao = _contentDao.value

  public override fun favoriteDao(): FavoriteDao = _favoriteDao.value

  public override fun recentDao(): RecentDao = _recentDao.value

  public override fun programmeDao(): ProgrammeDao = _programmeDao.value

  public override fun vodDao(): VodDao = _vodDao.value

  public override fun recordingDao(): RecordingDao = _recordingDao.value
}
