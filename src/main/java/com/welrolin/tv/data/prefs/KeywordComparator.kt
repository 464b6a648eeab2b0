package com.welrolin.tv.data.prefs

/**
 * Comparator used when sorting sports keywords: case-insensitive
 * alphabetical order (lowercased with the root locale).
 */
internal class KeywordComparator : Comparator<String> {
    /**
     * Case-only differences compare equal; stable sorts keep such keywords in input order.
     */
    override fun compare(a: String, b: String): Int =
        a.lowercase().compareTo(b.lowercase())
}
