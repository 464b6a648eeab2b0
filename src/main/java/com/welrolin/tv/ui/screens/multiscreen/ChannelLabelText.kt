/*
 * Shows a channel as its number, two spaces, then its name, on one ellipsized line. For example,
 * number 5 with the name News gives "5  News".
 */
package com.welrolin.tv.ui.screens.multiscreen

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import androidx.tv.material3.Text

import com.welrolin.tv.data.db.ChannelEntity

internal class ChannelLabelText(
    private val channel: ChannelEntity,
) {
    @Composable
    operator fun invoke() {
        Text(
            text = "${channel.number}  ${channel.name}",
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
