/*
 * Thin rounded progress bar. The incoming fraction is animated, and the Canvas draws a full-width
 * track and then a filled bar whose width is the animated value times the canvas width. Progress
 * semantics report the target fraction at once, while the drawn bar eases toward it.
 */
package editor.ui.component

import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.progressSemantics
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp
import app.theme.PaletteColors

/**
 * Serves as the bar's height.
 */
private val padding = 4.dp
private val trackColor = PaletteColors.progressTrack
private val progressColor = PaletteColors.accent

@Composable
fun EditorLinearProgressIndicator(
    fraction: Float,
    modifier: Modifier = Modifier,
) {
    // Each new fraction starts a tween from the current animated value using
    // LinearOutSlowInEasing.
    val progress = animateFloatAsState(
        targetValue = fraction,
        animationSpec = tween(easing = LinearOutSlowInEasing),
        label = "EditorLinearProgressIndicator"
    )
    Canvas(
        modifier = modifier
            .progressSemantics(fraction)
            .height(padding)
            .fillMaxWidth()
    ) {
        // The State is passed instead of its value, so it is read in the draw phase and animation
        // frames redraw without recomposing.
        drawProgress(progress)
    }
}

private fun DrawScope.drawProgress(
    progress: State<Float>
) {
    val canvasSize = this.size
    val canvasHeight = canvasSize.height
    val canvasWidth = canvasSize.width
    // A radius equal to the full height rounds both ends of the track and of the bar.
    val cornerRadius = CornerRadius(canvasHeight, canvasHeight)
    // 绘制跟踪器
    drawRoundRect(
        color = trackColor,
        size = Size(canvasWidth, canvasHeight),
        cornerRadius = cornerRadius
    )
    // 绘制进度
    val progressWidth = progress.value * canvasWidth
    // Drawn after the track so it sits on top. Example: 0.25 on a 200 px canvas gives a 50 px bar.
    drawRoundRect(
        color = progressColor,
        size = Size(progressWidth, canvasHeight),
        cornerRadius = cornerRadius
    )
}
