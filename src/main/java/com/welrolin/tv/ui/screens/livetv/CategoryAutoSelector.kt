package com.welrolin.tv.ui.screens.livetv

import com.welrolin.tv.data.db.CategoryEntity
import kotlinx.coroutines.flow.FlowCollector

// Selects the first category in the guide while none is selected yet.
internal class CategoryAutoSelector(
    private val viewModel: LiveTvViewModel,
) : FlowCollector<List<CategoryEntity>> {
    override suspend fun emit(value: List<CategoryEntity>) {
        // Never overrides an existing choice; an empty list or a null first key selects nothing.
        if (viewModel.guideCategoryKey.value == null) {
            value.firstOrNull()?.key?.let(viewModel::guideSelectCategory)
        }
    }
}
