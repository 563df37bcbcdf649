package editor.ui.component

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

/**
 * The saturation-value plane of the colour wheel: white to the hue across, darkening downwards,
 * with a thumb at the picked saturation (x) and value (y, 1 at the top).
 */
@Composable
fun SaturationValuePlane(
    state: ColorPickerState,
    modifier: Modifier = Modifier,
) {
    BoxWithConstraints(modifier) {
        val density = LocalDensity.current
        val thumbBoundarySize = 22.dp
        val borderWidth = 1.dp
        // Gradient start offset in px: half the thumb minus the border
        val thumbLength = with(density) { (thumbBoundarySize / 2 - borderWidth).toPx() }
        // The box is 22 dp narrower than its width, so the thumb's offset stays inside it.
        // Example: width 300 gives offsets 0 to 278, plus the thumb's 22 makes 300.
        val trackWidth = maxWidth - thumbBoundarySize
        val trackHeight = maxHeight - thumbBoundarySize
        val thumbMaxXPx = with(density) { trackWidth.toPx() }
        val thumbMaxYPx = with(density) { trackHeight.toPx() }
        // Horizontal gradient from white to the current hue
        val saturationBrush = remember(thumbMaxXPx, state.color) {
            Brush.horizontalGradient(listOf(Color.White, state.color), thumbLength, thumbMaxXPx + thumbLength)
        }
        // Vertical gradient from transparent to dark
        val valueBrush = remember(thumbMaxYPx) {
            Brush.verticalGradient(listOf(Color.Black.copy(alpha = 0f), Color.Black), thumbLength, thumbMaxYPx + thumbLength)
        }
        // The saturation brush is drawn first and the value brush on top of it; swapping them
        // would hide the darkening.
        Canvas(Modifier.fillMaxSize().padding(borderWidth).clip(RoundedCornerShape(8.dp))) {
            drawRect(saturationBrush)
            drawRect(valueBrush)
        }
        // The handler is rebuilt when state or either px limit changes, so drag deltas are always
        // divided by the current sizes.
        val pointerHandler = remember(state, thumbMaxXPx, thumbMaxYPx) {
            SaturationPointerHandler(state = state, width = thumbMaxXPx, height = thumbMaxYPx)
        }
        ColorPanelIndicator(
            thumbBoundarySize,
            Modifier
                .offset(x = trackWidth * state.saturation, y = trackHeight * (1f - state.value))
                .pointerInput(state, pointerHandler),
        )
    }
}

/** The plane's state: the hue it shows, and the saturation and value picked on it. */
@Stable
class ColorPickerState(
    hue: Float,
    saturationValue: SaturationValue,
    private val onChange: (SaturationValue) -> Unit,
) {
    var hue by mutableFloatStateOf(hue)
        private set
    var saturation by mutableFloatStateOf(saturationValue.saturation)
        private set
    var value by mutableFloatStateOf(saturationValue.value)
        private set
    var isDragging by mutableStateOf(false)
        private set

    /** The hue at full saturation and value, the plane's right edge. */
    val color: Color get() = Color.hsv(hue, 1f, 1f)

    fun updateHue(hue: Float) {
        this.hue = hue
    }

    fun onDragStateChanged(isDragging: Boolean) {
        this.isDragging = isDragging
    }

    fun adjustSaturationValue(saturationDelta: Float, valueDelta: Float) {
        saturation = (saturation + saturationDelta).coerceIn(0f, 1f)
        value = (value + valueDelta).coerceIn(0f, 1f)
        onChange(SaturationValue(saturation, value))
    }
}

/** A new state replaces the remembered one whenever hue, saturationValue or onChange changes. */
@Composable
fun rememberSaturationValuePlaneState(
    hue: Float,
    saturationValue: SaturationValue = SaturationValue(),
    onChange: (SaturationValue) -> Unit = {},
): ColorPickerState = remember(hue, saturationValue, onChange) {
    ColorPickerState(hue = hue, saturationValue = saturationValue, onChange = onChange)
}
