/*
 * Shows a text-color panel and a background-color panel that share one ColorPickerState, and turns
 * each panel's color callbacks into calls tagged with this package's ColorTarget. Default-color
 * picks and wheel changes are wrapped so the caller receives Text or Background along with the
 * Color. The wheel start and end callbacks pass through untouched and carry no target. Border is
 * never emitted here. The tablet flag and isCompact choose between a side-by-side Row and a
 * stacked Column.
 */
package editor.font2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import editor.ui.R
import editor.ui.component.ColorPanelState
import editor.ui.component.ColorSelectPanel as colorSelectPanel
import app.compose.layout.useTabletLayout as isTabletLayout
import colorpicker.ColorPickerState
import colorpicker.ColorTarget as ColorPickerTarget
import com.linecorp.caldanor.model.StickerType

/**
 * The caller owns all state: each panel reads its own ColorPanelState, and both read the same
 * colorPickerState. Every change leaves through the callbacks instead of being stored here.
 * isCompact defaults to false, so tablets get the Row unless the caller asks for the stacked form.
 */
@Composable
fun EditTextColor(
    foregroundColorPanelState: ColorPanelState,
    backgroundColorPanelState: ColorPanelState,
    colorPickerState: ColorPickerState,
    onDefaultColorSelect: (ColorTarget, Color) -> Unit,
    onColorWheelInteractionStart: () -> Unit,
    onColorWheelInteracting: (ColorTarget, Color) -> Unit,
    onColorWheelInteractionEnd: () -> Unit,
    stickerType: StickerType,
    modifier: Modifier = Modifier,
    isCompact: Boolean = false
) {
    val isTablet = isTabletLayout()
    // The column count from this spec is passed as maxItemsPerRow to both panels in either layout,
    // so the two grids wrap at the same count.
    val textDesign = TextDesignSpec.fromCurrentWindowAdaptiveInfo(isTablet)
    // Wide layouts show both panels side by side; otherwise they are stacked.
    if (isTablet && !isCompact) {
        // In the Row each panel gets weight(1f), which splits the width left after the 16dp
        // padding and the 24dp gap equally. Zero horizontal content padding lets the outer padding
        // alone set the edges.
        Row(
            modifier = modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(24.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Labels are resolved inside each branch because stringResource is composable; the
            // Column branch repeats the same lookups.
            val entryTargetText = stringResource(R.string.textColorLabel)
            val entryTargetBackground = stringResource(R.string.backgroundColorLabel)

            colorSelectPanel(
                title = entryTargetText,
                colorPanelState = foregroundColorPanelState,
                colorPickerState = colorPickerState,
                colorPickerTarget = ColorPickerTarget.TextForeground,
                onDefaultColorSelect = {
                    onDefaultColorSelect(ColorTarget.Text, it)
                },
                onColorWheelInteractionStart = onColorWheelInteractionStart,
                onColorWheelColorChange = {
                    onColorWheelInteracting(ColorTarget.Text, it)
                },
                onColorWheelInteractionEnd = onColorWheelInteractionEnd,
                stickerType = stickerType,
                modifier = Modifier.weight(1f),
                maxItemsPerRow = textDesign.columns,
                contentPadding = PaddingValues(horizontal = 0.dp)
            )

            // Mirrors the text panel except for its state, the TextBackground picker target and
            // the Background tag on its callbacks; keep the two in step when adding parameters.
            colorSelectPanel(
                title = entryTargetBackground,
                colorPanelState = backgroundColorPanelState,
                colorPickerState = colorPickerState,
                colorPickerTarget = ColorPickerTarget.TextBackground,
                onDefaultColorSelect = {
                    onDefaultColorSelect(ColorTarget.Background, it)
                },
                onColorWheelInteractionStart = onColorWheelInteractionStart,
                onColorWheelColorChange = {
                    onColorWheelInteracting(ColorTarget.Background, it)
                },
                onColorWheelInteractionEnd = onColorWheelInteractionEnd,
                stickerType = stickerType,
                modifier = Modifier.weight(1f),
                maxItemsPerRow = textDesign.columns,
                contentPadding = PaddingValues(horizontal = 0.dp)
            )
        }
    } else {
        // Stacked form, used off tablets and on tablets when isCompact is true. Unlike the Row, it
        // forwards isCompact and isTablet to the panels and sets neither weight nor contentPadding
        // on them.
        Column(
            modifier = modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            val entryTargetText = stringResource(R.string.textColorLabel)
            val entryTargetBackground = stringResource(R.string.backgroundColorLabel)

            // When isTablet is true here, isCompact is also true, since the Row branch takes every
            // other tablet case.
            colorSelectPanel(
                title = entryTargetText,
                colorPanelState = foregroundColorPanelState,
                colorPickerState = colorPickerState,
                colorPickerTarget = ColorPickerTarget.TextForeground,
                isCompact = isCompact,
                onDefaultColorSelect = {
                    onDefaultColorSelect(ColorTarget.Text, it)
                },
                onColorWheelInteractionStart = onColorWheelInteractionStart,
                onColorWheelColorChange = {
                    onColorWheelInteracting(ColorTarget.Text, it)
                },
                onColorWheelInteractionEnd = onColorWheelInteractionEnd,
                stickerType = stickerType,
                isTablet = isTablet,
                maxItemsPerRow = textDesign.columns
            )

            // Same wiring as the Row's background panel, plus the isCompact and isTablet flags.
            colorSelectPanel(
                title = entryTargetBackground,
                colorPanelState = backgroundColorPanelState,
                colorPickerState = colorPickerState,
                colorPickerTarget = ColorPickerTarget.TextBackground,
                isCompact = isCompact,
                onDefaultColorSelect = {
                    onDefaultColorSelect(ColorTarget.Background, it)
                },
                onColorWheelInteractionStart = onColorWheelInteractionStart,
                onColorWheelColorChange = {
                    onColorWheelInteracting(ColorTarget.Background, it)
                },
                onColorWheelInteractionEnd = onColorWheelInteractionEnd,
                stickerType = stickerType,
                isTablet = isTablet,
                maxItemsPerRow = textDesign.columns
            )
        }
    }
}

private val defaultForeground = Color.Black
private val defaultBackground = Color.White
