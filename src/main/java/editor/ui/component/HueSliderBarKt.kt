/*
 * Shows a vertical hue gradient with a draggable indicator whose vertical offset mirrors a
 * HueState's hue. Layout size from BoxWithConstraints fixes how many dp the indicator moves per
 * degree. Drags are turned into degree deltas and passed to the state's rotateHue, while drag
 * start and stop toggle its dragging flag. The offset is derived from the hue, so any change in
 * the state moves the indicator on the next frame.
 */
package editor.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import compose.extension.dpToPx as toPx

/**
 * Gradient stops from top to bottom, beginning and ending on the same red so the top and bottom of
 * the bar match.
 */
private val HueColors = listOf(
    Color(0xFFFF0000),
    Color(0xFFFF00FF),
    Color(0xFF0000FF),
    Color(0xFF00FFFF),
    Color(0xFF00FF00),
    Color(0xFFFFFF00),
    Color(0xFFFF0000)
)

/**
 * Vertical hue slider bar with a draggable indicator on the hue gradient.
 *
 * @param hueSliderBarState Hue slider bar 상태.
 * @param modifier 외곽 modifier.
 */
@Composable
fun VerticalHueSliderBar(
    hueSliderBarState: HueState,
    modifier: Modifier = Modifier
) {
    BoxWithConstraints(
        modifier = modifier,
        contentAlignment = Alignment.TopCenter
    ) {
        val contentHeight = 22.dp
        // Half the indicator height in pixels, used to inset the gradient so its ends line up with
        // the indicator's centre at the top and bottom of its travel.
        val halfHeightPx = contentHeight.toPx() / 2

            // Distance the indicator travels per degree of hue
        val trackLength = (maxHeight - contentHeight) / 360f
        // With maxHeight 382dp and a 22dp indicator, this is 1dp per degree.
        val trackLengthPx = trackLength.toPx()

        val coolOffset = rememberDraggableState {
            // A drag delta in pixels divided by pixels per degree gives the degrees passed to
            // rotateHue.
            hueSliderBarState.rotateHue(it / trackLengthPx)
        }

        val currentTrackLength by remember(hueSliderBarState, trackLength) {
            // Hue 360 puts the indicator at offset 0 (top) and hue 0 at the full track length
            // (bottom); derivedStateOf rereads hue so only a hue change recomputes it.
            derivedStateOf { trackLength * (360f - hueSliderBarState.hue) }
        }

        Box(
            Modifier.fillMaxHeight()
                .width(16.dp)
                .background(
                    Brush.verticalGradient(
                        HueColors,
                        halfHeightPx,
                        maxHeight.toPx() - halfHeightPx
                    ),
                    shape = RoundedCornerShape(18.dp)
                )
        )
        ColorPanelIndicator(
            contentHeight,
            Modifier.offset(y = currentTrackLength)
                .draggable(
                    state = coolOffset,
                    orientation = Orientation.Vertical,
                    onDragStarted = {
                        hueSliderBarState.updateDragging(true)
                    },
                    onDragStopped = {
                        hueSliderBarState.updateDragging(false)
                    }
                )
        )
    }
}

/**
 * Creates a [HueState] that tracks hue rotation in the slider bar.
 *
 * @param initialHue Initial hue angle in degrees.
 * @param onHueChanged Hue change callback.
 */
@Composable
fun rememberHueSliderBarState(
    initialHue: Float = 0f,
    onHueChanged: (hue: Float) -> Unit = {}
): HueState {
    // A new HueState is built whenever the callback or initial hue changes, and the earlier state
    // and its current hue are dropped.
    return remember(onHueChanged, initialHue) {
        HueState(initialHue, onHueChanged)
    }
}
