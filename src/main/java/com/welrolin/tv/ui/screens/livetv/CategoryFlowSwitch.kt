/*
 * Wraps a profile's category stream as a suspend function whose type fits the transform argument
 * of Flow.transformLatest.
 */
package com.welrolin.tv.ui.screens.livetv

import com.welrolin.tv.data.db.CategoryEntity
import com.welrolin.tv.data.db.ProfileEntity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

// Switches to the category stream of the latest profile.
class CategoryFlowSwitch(
    private val viewModel: LiveTvViewModel,
) : suspend (FlowCollector<List<CategoryEntity>>, ProfileEntity) -> Unit {
    override suspend fun invoke(collector: FlowCollector<List<CategoryEntity>>, profile: ProfileEntity) {
        // emitAll keeps forwarding until the DAO flow ends or this coroutine is cancelled.
        collector.emitAll(viewModel.contentDao.observeCategories(profile.id))
    }
}
