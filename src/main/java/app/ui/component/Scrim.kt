/*
 * Draws a full-screen color overlay whose opacity animates to 60% when enabled and back to
 * transparent when disabled. It calls onDismiss on a tap only while it is enabled.
 */
package app.ui.component

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput

@Composable
internal fun Scrim(
    onDismiss: () -> Unit,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    color: Color = Color.Black,
) {
    // Nothing is drawn for an unspecified color
    if (color != Color.Unspecified) {
        val alpha by animateFloatAsState(
            targetValue = if (enabled) 0.6f else 0f,
            animationSpec = tween(),
            label = "scrimsAlpha",
        )
        // When disabled, the overlay gets no pointer handler, so taps reach the content beneath it
        // even while the overlay is still fading out.
        val dismissModifier = if (enabled) {
            // Keying on onDismiss restarts the gesture detector whenever a new callback is passed,
            // so the latest callback is the one called.
            Modifier.pointerInput(onDismiss) {
                detectTapGestures {
                    onDismiss()
                }
            }
        } else {
            Modifier
        }
        Canvas(
            modifier = modifier
                .fillMaxSize()
                .then(dismissModifier),
        ) {
            drawRect(color = color, alpha = alpha)
        }
    }
}
