package com.welrolin.tv.data.xtream

import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

// Xtream panels send numbers as strings and strings as numbers, so each reader takes either form.

internal fun JsonObject.stringOrNull(key: String): String? =
    (get(key) as? JsonPrimitive)?.takeUnless { it is JsonNull }?.content

internal fun JsonObject.intOrNull(key: String): Int? = stringOrNull(key)?.trim()?.let { it.toIntOrNull() ?: it.toDoubleOrNull()?.toInt() }

internal fun JsonObject.longOrNull(key: String): Long? = stringOrNull(key)?.trim()?.let { it.toLongOrNull() ?: it.toDoubleOrNull()?.toLong() }

internal fun JsonObject.objOrNull(key: String): JsonObject? = get(key) as? JsonObject

/** The first of [keys] holding a non-blank value. */
internal fun JsonObject.firstString(vararg keys: String): String? =
    keys.firstNotNullOfOrNull { key -> stringOrNull(key)?.takeIf { it.isNotBlank() } }

/** The year of a release date such as "2019-05-01" or "2019". */
internal fun String?.yearFrom(): Int? = this?.let { Regex("""\d{4}""").find(it)?.value?.toInt() }

/** The URL when it is an absolute http(s) one; panels also send blanks and relative paths. */
internal fun String?.absoluteHttpOrNull(): String? =
    this?.trim()?.takeIf { it.startsWith("http://", true) || it.startsWith("https://", true) }

internal fun JsonObject.categoryKeyOrNull(): String? = stringOrNull("category_id")?.trim()?.takeIf { it.isNotEmpty() }
