/*
 * Shows a category's name as a single line of TV Material text, cut with an ellipsis when the name
 * is wider than its slot.
 */
package com.welrolin.tv.ui.screens.multiscreen

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import androidx.tv.material3.Text

import com.welrolin.tv.data.db.CategoryEntity

internal class CategoryNameText(
    private val category: CategoryEntity,
) {
    // Headline slot of a category row in the picker.
    @Composable
    operator fun invoke() {
        Text(
            text = category.name,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
