// Stand-in for the unserved androidx.tv:tv-material library, written from its callers in this app:
// Button, Card and ListItem, each a focusable, clickable surface (long click where the caller passes
// one) built on Compose foundation and Material 3, that shows when it has focus.
package androidx.tv.material3

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp

/** The colours a surface shows when it has focus, is selected, or neither. */
private class SurfaceColors(val container: Color, val content: Color)

@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun TvSurface(
    onClick: () -> Unit,
    onLongClick: (() -> Unit)?,
    modifier: Modifier,
    enabled: Boolean,
    shape: Shape,
    colors: (focused: Boolean) -> SurfaceColors,
    content: @Composable () -> Unit,
) {
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    val c = colors(focused)
    // Whether the OK now held has already given its long click.
    val held = remember { booleanArrayOf(false) }
    /**
     * Nothing here changes a surface's size on focus, unlike tv-material, whose Button and Card
     * scale up when focused by default; this stub marks focus only with colours and a border.
     */
    Box(
        modifier
            .clip(shape)
            .background(c.container, shape)
            .then(if (focused) Modifier.border(3.dp, MaterialTheme.colorScheme.primary, shape) else Modifier)
            // A remote held on OK repeats its key-down: that is the long click, and the release then
            // clicks nothing; a short press clicks. combinedClickable gives long clicks to touch only.
            .then(if (onLongClick == null || !enabled) Modifier else Modifier.onPreviewKeyEvent { e ->
                if (e.key != Key.DirectionCenter && e.key != Key.Enter && e.key != Key.NumPadEnter) return@onPreviewKeyEvent false
                if (e.type == KeyEventType.KeyDown && e.nativeKeyEvent.repeatCount > 0 && !held[0]) {
                    held[0] = true
                    onLongClick()
                } else if (e.type == KeyEventType.KeyUp) {
                    if (!held[0]) onClick()
                    held[0] = false
                }
                true
            })
            // A TV surface takes focus whatever the input mode, as D-pad focus is how it is used.
            .focusProperties { canFocus = enabled }
            .combinedClickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled,
                onLongClick = onLongClick,
                onClick = onClick,
            )
            .alpha(if (enabled) 1f else 0.45f),
    ) {
        CompositionLocalProvider(LocalContentColor provides c.content, content = content)
    }
}

@Composable
fun Button(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    // This Button is always enabled and has no long click, unlike tv-material's Button, which
    // takes enabled and onLongClick arguments.
    TvSurface(onClick, null, modifier, true, RoundedCornerShape(50),
        { if (it) SurfaceColors(scheme.onSurface, scheme.surface) else SurfaceColors(scheme.surfaceVariant, scheme.onSurfaceVariant) },
    ) {
        CompositionLocalProvider(LocalTextStyle provides MaterialTheme.typography.labelLarge) {
            Row(
                Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
                content = content,
            )
        }
    }
}

@Composable
fun Card(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onLongClick: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    TvSurface(onClick, onLongClick, modifier, true, RoundedCornerShape(8.dp),
        { SurfaceColors(if (it) scheme.surfaceVariant else scheme.surface, scheme.onSurface) },
    ) { Column(content = content) }
}

@Composable
fun ListItem(
    selected: Boolean,
    onClick: () -> Unit,
    headlineContent: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onLongClick: (() -> Unit)? = null,
    leadingContent: (@Composable () -> Unit)? = null,
    supportingContent: (@Composable () -> Unit)? = null,
    trailingContent: (@Composable () -> Unit)? = null,
) {
    val scheme = MaterialTheme.colorScheme
    TvSurface(onClick, onLongClick, modifier.fillMaxWidth(), enabled, RoundedCornerShape(8.dp),
        {
            when {
                it -> SurfaceColors(scheme.inverseSurface, scheme.inverseOnSurface)
                selected -> SurfaceColors(scheme.secondaryContainer, scheme.onSecondaryContainer)
                else -> SurfaceColors(Color.Transparent, scheme.onSurface)
            }
        },
    ) {
        Row(Modifier.padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            if (leadingContent != null) {
                Box(Modifier.padding(end = 12.dp)) { leadingContent() }
            }
            Column(Modifier.weight(1f)) {
                CompositionLocalProvider(LocalTextStyle provides MaterialTheme.typography.titleMedium, content = headlineContent)
                if (supportingContent != null) {
                    CompositionLocalProvider(LocalTextStyle provides MaterialTheme.typography.bodySmall, content = supportingContent)
                }
            }
            if (trailingContent != null) {
                Box(Modifier.padding(start = 12.dp)) { trailingContent() }
            }
        }
    }
}
