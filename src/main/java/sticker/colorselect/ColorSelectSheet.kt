/*
 * Each colour choice reaches the listener as an ARGB long with a flag: true for a preset tap,
 * false for every step of a wheel drag. A drag is bracketed by onClear at its start and onReset at
 * its end, with onColorSelected calls in between. The window-size design spec decides whether the
 * panel shows its label and how many colours fit in a row.
 */
package sticker.colorselect

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import colorpicker.ColorPickerState
import colorpicker.ColorTarget
import com.linecorp.caldanor.model.StickerType
import editor.ui.R
import editor.ui.component.ColorSelectPanel
import editor.ui.component.DeselectItem
import editor.ui.component.rememberColorPanelState

/**
 * The sheet that recolours the selected sticker [targetId]: a "no colour" tile (selected while no
 * colour is applied; it takes the colour off and closes the sheet) beside the colour panel, whose
 * presets apply a colour at once and whose wheel and picker preview it while dragging.
 */
@Composable
fun ColorSelectSheet(
    targetId: String,
    colorizeColor: Color?,
    colorPickerState: ColorPickerState,
    listener: ColorPickerListener,
    onCloseClick: () -> Unit,
    stickerType: StickerType,
    isColorApplied: Boolean,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    val design = StickerColorDesignSpec.fromCurrentWindowAdaptiveInfo()
    val panelState = rememberColorPanelState()
    // Keyed on targetId, so this runs once per selected sticker. A new colorizeColor for the same
    // sticker does not re-seed the panel, and a null colour seeds nothing.
    LaunchedEffect(targetId) {
        if (colorizeColor != null) panelState.setColor(targetId, colorizeColor)
        listener.onOpen()
    }
    Row(modifier.fillMaxWidth().padding(vertical = 16.dp), verticalAlignment = Alignment.Top) {
        DeselectItem(
            selected = !isColorApplied,
            onClick = {
                if (enabled) {
                    // The listener hears onClose before the caller closes the sheet; while
                    // disabled, the tile does nothing.
                    listener.onClose()
                    onCloseClick()
                }
            },
            modifier = Modifier.padding(start = 16.dp).size(30.dp),
        )
        // toArgb gives a signed Int and toLong keeps the sign, so opaque white 0xFFFFFFFF arrives
        // as -1L, not 4294967295.
        ColorSelectPanel(
            title = if (design.isLabelVisible) stringResource(R.string.sticker_color_label) else null,
            colorPanelState = panelState,
            colorPickerState = colorPickerState,
            colorPickerTarget = ColorTarget.DecoSticker,
            onDefaultColorSelect = { listener.onColorSelected(it.toArgb().toLong(), true) },
            onColorWheelInteractionStart = listener::onClear,
            onColorWheelColorChange = { listener.onColorSelected(it.toArgb().toLong(), false) },
            onColorWheelInteractionEnd = listener::onReset,
            stickerType = stickerType,
            modifier = Modifier.weight(1f),
            maxItemsPerRow = design.columnCount,
        )
    }
}
