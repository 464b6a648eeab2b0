/*
 * Draws one profile row of a lazy list from an untyped item list. A click makes that profile
 * active through the view model. A long-press stores the profile in the shared pendingDelete
 * state. The trailing label appears only when the profile's id equals the current value of
 * activeId.
 */
package com.welrolin.tv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.tv.material3.ListItem
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.welrolin.tv.data.db.ProfileEntity

class SettingsProfileItem(private val items: List<*>, private val viewModel: SettingsViewModel,
                          private val pendingDelete: MutableState<ProfileEntity?>, private val activeId: State<*>) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        itemScope.run {
            // Every entry reached here must be a ProfileEntity, or the cast throws
            // ClassCastException.
            val profile = items[index] as ProfileEntity
            ListItem(
                selected = false, onClick = { viewModel.setActive(profile.id) },
                onLongClick = { pendingDelete.value = profile },
                headlineContent = { Text(profile.name, style = MaterialTheme.typography.bodyLarge) },
                supportingContent = {
                    Text(
                        profile.type.name,
                        style = MaterialTheme.typography.labelSmall
                    )
                },
                trailingContent = {
                    if (profile.id == activeId.value) {
                        // activeId is read during composition, so a change to its value redraws
                        // this marker.
                        Text("Active", style = MaterialTheme.typography.labelSmall)
                    }
                }
            )
        }
    }
}
