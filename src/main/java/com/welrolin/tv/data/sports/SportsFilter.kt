package com.welrolin.tv.data.sports

import com.welrolin.tv.data.db.CategoryEntity
import com.welrolin.tv.data.db.VodCategoryEntity

/** Pure sports-category classification. */
object SportsFilter {
    /**
     * [includes]/[excludes] hold category keys and act as overrides
     * irrespective of keywords; excludes take precedence.
     */
    fun matches(
        categories: List<CategoryEntity>,
        keywords: List<String>,
        includes: Set<String>,
        excludes: Set<String>,
    ): List<CategoryEntity> = categories.filter { category ->
        when {
            // Checked before includes, so a key present in both sets is excluded. Blank keywords
            // are skipped below, since an empty string would match every name.
            category.key in excludes -> false
            // Included keys match even when no keyword does.
            category.key in includes -> true
            else -> keywords.any { it.isNotBlank() && category.name.contains(it, ignoreCase = true) }
        }
    }

    /** VOD categories adapted to [CategoryEntity] rows under `vod:` keys. */
    fun vodAdapterRows(profileId: Long, categories: List<VodCategoryEntity>): List<CategoryEntity> =
        categories.map { category ->
            CategoryEntity(
                profileId = profileId,
                key = VOD_KEY_PREFIX + category.key,
                name = category.name,
                sortIndex = category.sortIndex
            )
        }

    /**
     * Keeps VOD keys apart from unprefixed keys, e.g. VOD key "12" becomes "vod:12", so one
     * include/exclude set can hold both.
     */
    const val VOD_KEY_PREFIX = "vod:"
}
