/*
 * Immutable value describing one category entry and its channel total.
 */
package com.welrolin.tv.ui.screens.home

data class CategoryCard(
    val key: String,
    val name: String,
    val channelCount: Int,
)
