/*
 * Relays a profile's sports-excludes preference flow, keyed by its id, into the current collector.
 */
package com.welrolin.tv.ui.screens.settings

import com.welrolin.tv.data.db.ProfileEntity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

private suspend fun FlowCollector<Set<String>>.emitSportsExcludes(
    entity: ProfileEntity,
    model: SettingsViewModel,
) {
    // Suspends until the preferences flow completes, so any caller emits after this call wait for
    // that.
    emitAll(model.prefs.sportsExcludes(entity.id))
}
