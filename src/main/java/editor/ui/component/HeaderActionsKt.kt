/*
 * Draws a full-width row of icon actions. Clear sits at the start, undo and redo are grouped in
 * the middle, and one trailing action either confirms or closes. Each icon's enabled flag sets
 * both its click handling and its tint, and the caller owns all state through the flags and
 * callbacks.
 */
package editor.ui.component

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.theme.PaletteColors
import compose.extension.plainClickable
import editor.ui.DrawableIds
import androidx.compose.ui.graphics.Color

@Composable
fun HeaderActionsButton(
    onClearClick: () -> Unit,
    onUndoClick: () -> Unit,
    onRedoClick: () -> Unit,
    onConfirmClick: () -> Unit,
    onCloseClick: () -> Unit,
    confirm: Boolean,
    clearEnabled: Boolean,
    undoEnabled: Boolean,
    redoEnabled: Boolean,
) = Row(
    Modifier
        .fillMaxWidth()
        .padding(horizontal = 16.dp),
    horizontalArrangement = Arrangement.SpaceBetween,
    verticalAlignment = Alignment.CenterVertically,
) {
    // SpaceBetween puts the three children at start, middle and end, and the grouped pair counts
    // as one child.
    ActionButton(DrawableIds.clear, clearEnabled, onClearClick)

    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        ActionButton(DrawableIds.undo, undoEnabled, onUndoClick)
        ActionButton(DrawableIds.redo, redoEnabled, onRedoClick)
    }

    // The trailing button is always enabled; confirm picks both its icon and the callback that
    // runs.
    val iconResId = if (confirm) DrawableIds.confirm else DrawableIds.close
    ActionButton(iconResId) {
        if (confirm) onConfirmClick() else onCloseClick()
    }
}

/**
 * The enabled flag goes to plainClickable and also selects the tint. The null content description
 * leaves the icon without an accessibility label.
 */
@Composable
fun ActionButton(
    @DrawableRes
    iconRes: Int,
    enabled: Boolean = true,
    onClick: () -> Unit,
) = Image(
    painterResource(iconRes),
    null,
    Modifier
        .size(32.dp)
        .plainClickable(enabled = enabled, onClick = onClick),
    colorFilter = ColorFilter.tint(tintFor(enabled)),
)

/**
 * White when enabled, otherwise the palette's inactive colour.
 */
private fun tintFor(enabled: Boolean) =
    if (enabled) Color.White
    else PaletteColors.actionInactive
