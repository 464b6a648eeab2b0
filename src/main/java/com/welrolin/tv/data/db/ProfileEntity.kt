package com.welrolin.tv.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Keep id at 0 for a new profile so Room assigns one on insert.
 */
@Entity(tableName = "profiles")
data class ProfileEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val type: ProfileType,
    /** M3U_URL / M3U_FILE: the playlist URL (or original file URI); XTREAM: the server base URL. */
    val source: String,
    val username: String? = null,
    val password: String? = null,
    val epgUrl: String? = null,
    val lastRefreshedAt: Long? = null,
    /** User override for the EPG XMLTV endpoint. When null, the auto-discovered [epgUrl] applies. */
    val epgOverrideUrl: String? = null,
    /** When the EPG cache was last (re)built for this profile. */
    val epgLastRefreshedAt: Long? = null,
    /** When the VOD catalogue (movies/series) was last fetched for this profile. */
    val vodLastRefreshedAt: Long? = null,
)
