/*
 * Shows a full-width banner in error-container colors telling the user a playlist refresh failed,
 * with the given message appended in parentheses.
 */
package com.welrolin.tv.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

@Composable
internal fun LazyItemScope.PlaylistErrorBanner(message: String) {
    // Background is applied before padding, so the 12dp inset is filled with the error-container
    // color too.
    Text(
        text = "Playlist refresh failed — showing last good data. ($message)",
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.errorContainer)
            .padding(12.dp),
        color = MaterialTheme.colorScheme.error
    )
}
