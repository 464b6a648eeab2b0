package com.welrolin.tv.data.repo

/**
 * Sentinel key for the group of items that have no category.
 */
const val UNCATEGORIZED_KEY = "__uncategorized__"

const val UNCATEGORIZED_NAME = "Uncategorized"
