/*
 * Builds the color-picking panel. Static stickers get an HSV picker beside an alpha slider, and
 * other sticker types get the picker alone. Both panels start from the panel state's selection,
 * falling back to white, and report every gesture phase as a ColorDragEvent through one callback.
 * In the static panel, the picker and the slider share the last picked color and the slider's
 * fraction, so each event carries both values.
 */
package editor.ui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.color.toHsv
import app.editor.HsvColor
import app.editor.toColor
import com.linecorp.caldanor.model.StickerType

@Composable
fun colorSelectionPanel(
    colorPanelState: ColorPanelState,
    stickerType: StickerType,
    onColorDragEvent: (colorDragEvent: ColorDragEvent) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Only STATIC gets the alpha slider; every other sticker type falls to the animated panel,
    // whose events always carry alpha 1.
    when (stickerType) {
        StickerType.STATIC -> staticStickerPanel(colorPanelState, onColorDragEvent, modifier)
        else -> animatedStickerPanel(colorPanelState, onColorDragEvent, modifier)
    }
}

@Composable
private fun staticStickerPanel(
    colorPanelState: ColorPanelState,
    onColorDragEvent: (colorDragEvent: ColorDragEvent) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Keyed on the selection, so a new selection rebuilds the starting color; with no selection
    // the picker opens on white.
    val bestMatchedColor by remember(colorPanelState.selection) {
        derivedStateOf {
            colorPanelState.selection?.hsvColor ?: Color.White.toHsv()
        }
    }
    // Starting alpha for the slider; a missing selection means fully opaque.
    val alpha = remember(colorPanelState.selection) {
        colorPanelState.selection?.color?.alpha ?: 1f
    }
    // Last color the picker reported, kept so that slider events can send it; it resets whenever
    // the starting color changes, dropping a color picked under the old selection.
    var savedColor by remember(bestMatchedColor) {
        mutableStateOf(bestMatchedColor)
    }
    // Both are read through updated-state holders, so the lambdas below see the newest color and
    // callback at call time, even if they are held from an earlier composition.
    val currentSavedColor by rememberUpdatedState(savedColor)
    val currentOnColorDragEvent by rememberUpdatedState(onColorDragEvent)

    val currentOnAlphaStart = { alpha: Float ->
        currentOnColorDragEvent(ColorDragEvent.Start(hsvColor = currentSavedColor, alpha = alpha))
    }

    val currentOnAlphaDrag = { alpha: Float ->
        currentOnColorDragEvent(ColorDragEvent.Dragging(hsvColor = currentSavedColor, alpha = alpha))
    }

    val currentOnAlphaEnd = { alpha: Float ->
        currentOnColorDragEvent(ColorDragEvent.End(hsvColor = currentSavedColor, alpha = alpha))
    }

    // Slider events pair the dragged alpha with savedColor, so moving the slider never changes the
    // hue, saturation or value that is sent.
    val alphaState = rememberAlphaSliderBarState(
        bestMatchedColor.toColor(alpha),
        colorPanelState.minAlpha,
        colorPanelState.maxAlpha,
        currentOnAlphaStart,
        currentOnAlphaDrag,
        currentOnAlphaEnd
    )

    // Picker events update savedColor before sending and take alpha from the slider's current
    // fraction; for example, a drag while the fraction is 0.5 sends 0.5 with the new color.
    val currentOnColorStart = { hsvColor: HsvColor ->
        savedColor = hsvColor
        currentOnColorDragEvent(ColorDragEvent.Start(hsvColor = hsvColor, alpha = alphaState.fraction))
    }

    val currentOnColorEnd = { hsvColor: HsvColor ->
        savedColor = hsvColor
        currentOnColorDragEvent(ColorDragEvent.End(hsvColor = hsvColor, alpha = alphaState.fraction))
    }

    val currentOnColorDrag = { hsvColor: HsvColor ->
        savedColor = hsvColor
        currentOnColorDragEvent(ColorDragEvent.Dragging(hsvColor = hsvColor, alpha = alphaState.fraction))
    }

    val hsvPickerState = rememberHsvColorPanelState(
        bestMatchedColor.hue,
        bestMatchedColor.saturation,
        bestMatchedColor.value,
        currentOnColorStart,
        currentOnColorEnd,
        currentOnColorDrag
    )

    Row(
        modifier = modifier
            .height(120.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {

        HsvColorPanel(
            hsvPickerState,
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
        )

        AlphaSliderBar(alphaState, modifier = Modifier
            .width(22.dp)
            .fillMaxHeight()
        )
    }

    // Keep the alpha slider's color in step with the color picked above it.
    val currentHsvColor = hsvPickerState.color
    // Keyed on the picked color, so it reruns only when that color changes, and it keeps the
    // slider's current fraction as alpha.
    LaunchedEffect(currentHsvColor) {
        alphaState.setColor(hsvPickerState.color.toColor(alphaState.fraction))
    }
}

@Composable
private fun animatedStickerPanel(
    colorPanelState: ColorPanelState,
    onColorDragEvent: (colorDragEvent: ColorDragEvent) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Uses the same starting-color rule as the static panel, but keeps no alpha or saved color.
    val bestMatchedColor by remember(colorPanelState.selection) {
        derivedStateOf {
            colorPanelState.selection?.hsvColor ?: Color.White.toHsv()
        }
    }
    val currentOnColorDragEvent by rememberUpdatedState(onColorDragEvent)

    // Alpha is fixed at 1 in every event here, whatever the selection's alpha.
    val currentOnColorStart = { hsvColor: HsvColor ->
        currentOnColorDragEvent(ColorDragEvent.Start(hsvColor = hsvColor, 1f))
    }

    val currentOnColorEnd = { hsvColor: HsvColor ->
        currentOnColorDragEvent(ColorDragEvent.End(hsvColor = hsvColor, 1f))
    }

    val currentOnColorDrag = { hsvColor: HsvColor ->
        currentOnColorDragEvent(ColorDragEvent.Dragging(hsvColor = hsvColor, 1f))
    }

    val hsvPickerState = rememberHsvColorPanelState(
        bestMatchedColor.hue,
        bestMatchedColor.saturation,
        bestMatchedColor.value,
        currentOnColorStart,
        currentOnColorEnd,
        currentOnColorDrag
    )

    HsvColorPanel(
        hsvPickerState,
        modifier = modifier
            .height(120.dp)
    )
}
