/*
 * Builds a horizontal gradient brush whose highlight stop sweeps back and forth across the width,
 * as a loading shimmer. An infinite transition animates a value from 0 to 1 and back, and each new
 * value produces a fresh brush with three stops.
 */
package app.drawing

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

@Composable
fun shimmerBrush(color: Color, highlight: Color): Brush {
    val transition = rememberInfiniteTransition(label = "shimmerTransition")
    val shimmerValue by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 800),
            repeatMode = RepeatMode.Reverse
        ),
        label = "shimmerValue"
    )
    // At 0.5 the stops are base, highlight in the middle, base; at 0 or 1 the highlight shares its
    // position with an edge stop.
    val brushColors = arrayOf(
        0f to color,
        shimmerValue to highlight,
        1f to color
    )
    return Brush.horizontalGradient(*brushColors)
}
