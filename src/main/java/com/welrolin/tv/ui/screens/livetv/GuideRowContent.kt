/*
 * Builds one channel row of the programme guide for a lazy list by turning the row at index i into
 * a GuideChannelRow call. The row's flags and focus nodes come from comparing its channel id with
 * the current channel, the target row and the focused row. Shared scroll state, the window flag
 * and the callbacks pass through unchanged.
 */
package com.welrolin.tv.ui.screens.livetv

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.welrolin.tv.data.db.ProgrammeEntity

internal class GuideRowContent(
    private val items: List<GuideRow>,
    private val vm: LiveTvViewModel,
    private val timelineWidthDp: Int,
    private val currentChannelId: Long?,
    private val targetRowId: Long?,
    private val guideFocus: FocusRequester,
    private val shiftFocus: FocusRequester,
    private val canShiftBack: Boolean,
    private val hScroll: ScrollState,
    private val onRowFocused: (GuideRow) -> Unit,
    private val onProgrammeFocused: (ProgrammeEntity?) -> Unit,
    private val onShiftWindow: (Int) -> Unit,
    private val dataDelegate: State<GuideData>,
    private val focusedRowChannelIdDelegate: MutableState<Long?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, i: Int) {
        val row = items[i]
        // Row callbacks are kept as long as the channel id stays the same.
        val onTune = remember(row.channel.id) { { vm.tune(row.channel); vm.closeGuide() } }
        val onToggleFavorite = remember(row.channel.id) { { vm.toggleFavorite(row.channel) } }
        val onRecordProgramme = remember(row.channel.id) {
            { programme: ProgrammeEntity -> vm.offerRecord(row.channel, programme) }
        }
        // Reading both delegates here subscribes this row to guide data and focused-row changes,
        // so it recomposes when either one changes.
        val data = dataDelegate.value
        // A null current channel id marks no row as current.
        val isCurrent = currentChannelId != null && row.channel.id == currentChannelId
        // Only the row whose channel id equals targetRowId gets guideFocus, and every other row
        // gets null, so requesting guideFocus targets that single row.
        val focusRequester = if (targetRowId != null && row.channel.id == targetRowId) guideFocus else null
        val focusedId = focusedRowChannelIdDelegate.value
        // The shift focus node follows the focused row: if channel 7 holds focus, only row 7 gets
        // shiftFocus, and the node moves to another row when the delegate's id changes.
        val shiftNode =
            if (focusedId != null && row.channel.id == focusedId) shiftFocus else null
        GuideChannelRow(
            row = row,
            data = data,
            timelineWidthDp = timelineWidthDp,
            isCurrentRow = isCurrent,
            focusRequester = focusRequester,
            shiftFocusNode = shiftNode,
            canShiftBack = canShiftBack,
            hScroll = hScroll,
            onRowFocused = onRowFocused,
            onProgrammeFocused = onProgrammeFocused,
            onTune = onTune,
            onToggleFavorite = onToggleFavorite,
            onRecordProgramme = onRecordProgramme,
            onShiftWindow = onShiftWindow,
        )
    }
}
