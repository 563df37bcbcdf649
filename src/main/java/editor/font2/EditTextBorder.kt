/*
 * Builds the controls for editing a text sticker's border: a color selection panel aimed at the
 * border color, and a slider for the border width. EditTextBorder chooses a layout from the window
 * width and the compact flag. Wide windows get a Row in which the panel and the slider each take
 * half the width. Otherwise the two are stacked in a Column. All state belongs to the caller: the
 * panel and picker states are passed straight through, and width changes go out through callbacks.
 */
package editor.font2

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.compose.layout.WindowBreakpoint
import app.compose.layout.isWindowWidthAtLeastBreakpoint as isWindowWidthAtLeast
import app.ui.component.LcsSlider
import colorpicker.ColorPickerState
import colorpicker.ColorTarget
import com.linecorp.caldanor.model.StickerType
import editor.ui.component.ColorPanelState
import editor.ui.component.ColorSelectPanel as colorSelectPanel
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.graphics.Color

@Composable
fun EditTextBorder(
    borderColorPanelState: ColorPanelState,
    colorPickerState: ColorPickerState,
    width: Float,
    onDefaultColorSelect: (Color) -> Unit,
    onColorWheelInteractionStart: () -> Unit,
    onColorWheelInteracting: (Color) -> Unit,
    onColorWheelInteractionEnd: () -> Unit,
    onBorderWidthChange: (Float) -> Unit,
    onBorderWidthChangeFinished: () -> Unit,
    stickerType: StickerType,
    modifier: Modifier = Modifier,
    compact: Boolean = false
) {
    // This one check drives the wide-layout choice, the panel's tablet flag and the design spec.
    val isMediumWidth = isWindowWidthAtLeast(WindowBreakpoint.MEDIUM)
    // Panel and slider sit side by side on medium or wider windows unless compact
    val isWideLayout = isMediumWidth && !compact

    // The design spec supplies the number of swatch columns, and in the stacked layout it also
    // decides whether the transparent swatch is shown.
    val designSpec = TextDesignSpec.fromCurrentWindowAdaptiveInfo(isTablet = isMediumWidth)

    if (isWideLayout) {
        Row(
            modifier = modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(24.dp),
        ) {
            // In the side-by-side layout the panel is always told it is on a tablet. Its
            // horizontal content padding is zero because the Row already adds 16dp. isCompact and
            // showTransparent are not passed here, so the panel's own defaults apply.
            colorSelectPanel(
                null,
                modifier = Modifier.weight(1f),
                colorPanelState = borderColorPanelState,
                colorPickerState = colorPickerState,
                colorPickerTarget = ColorTarget.TextBorder,
                onDefaultColorSelect = onDefaultColorSelect,
                onColorWheelInteractionStart = onColorWheelInteractionStart,
                onColorWheelColorChange = onColorWheelInteracting,
                onColorWheelInteractionEnd = onColorWheelInteractionEnd,
                stickerType = stickerType,
                isTablet = true,
                maxItemsPerRow = designSpec.columns,
                contentPadding = PaddingValues(horizontal = 0.dp)
            )
            borderWidthSlider(
                width = width,
                modifier = Modifier.weight(1f),
                onBorderWidthChange = onBorderWidthChange,
                onBorderWidthChangeFinished = onBorderWidthChangeFinished
            )
        }
        // Returning here keeps the stacked layout below from also being emitted.
        return
    }

    Column(
        modifier = modifier.fillMaxWidth(),
    ) {
        // The bottom padding sets the gap to the slider: 40dp when compact, otherwise 32dp.
        colorSelectPanel(
            null,
            colorPanelState = borderColorPanelState,
            colorPickerState = colorPickerState,
            colorPickerTarget = ColorTarget.TextBorder,
            onDefaultColorSelect = onDefaultColorSelect,
            onColorWheelInteractionStart = onColorWheelInteractionStart,
            onColorWheelColorChange = onColorWheelInteracting,
            onColorWheelInteractionEnd = onColorWheelInteractionEnd,
            stickerType = stickerType,
            isTablet = isMediumWidth,
            isCompact = compact,
            showTransparent = designSpec.isWideLayout,
            maxItemsPerRow = designSpec.columns,
            modifier = Modifier
                .padding(
                    bottom = if (compact) 40.dp else 32.dp
                )
        )
        // The slider gets its own 16dp side padding because this Column adds no horizontal
        // padding.
        borderWidthSlider(
            width = width,
            modifier = Modifier
                .padding(
                    horizontal = 16.dp,
                ),
            onBorderWidthChange = onBorderWidthChange,
            onBorderWidthChangeFinished = onBorderWidthChangeFinished,
        )
    }
}

/**
 * The slider reads its value only from width, so the caller must pass back the value it gets from
 * onBorderWidthChange for the thumb to move. The range runs from 0 to 32.
 */
@Composable
private fun borderWidthSlider(
    width: Float,
    onBorderWidthChange: (Float) -> Unit,
    onBorderWidthChangeFinished: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The small dot on the left marks the thin end of the scale, and the 32dp dot on the right
        // marks the thick end.
        borderWidthIndicator(8.dp)
        LcsSlider(
            value = width,
            onValueChange = onBorderWidthChange,
            valueRange = 0f..32f,
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 16.dp),
            onDragFinished = onBorderWidthChangeFinished,
        )
        borderWidthIndicator(32.dp)
    }
}

/**
 * Fill color shared by both indicator dots.
 */
private val indicatorColor = Color.White

@Composable
private fun borderWidthIndicator(
    width: Dp,
) {
    // size makes the box square, so clipping it to CircleShape gives a dot whose diameter equals
    // width, for example 8dp.
    Box(
        modifier =
            Modifier
                .width(width)
                .size(width)
                .clip(CircleShape)
                .background(
                    color = indicatorColor,
                ),
    )
}
