/*
 * Draws a vertical alpha slider: a clipped canvas paints a checkerboard and covers it with a
 * gradient of the state's color from minAlpha to maxAlpha. A thumb indicator is offset from the
 * center by the state's fraction. One alpha-per-pixel ratio turns the fraction into a pixel offset
 * and, through AlphaDragHandler, turns drag pixels back into alpha.
 */
package editor.ui.component

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import compose.extension.dpToPx as toPx
import kotlin.math.roundToInt

@Composable
fun AlphaSliderBar(
    alphaSliderBarState: AlphaSliderState,
    modifier: Modifier = Modifier,
    checkerCount: Int = 2,
) {
    BoxWithConstraints(modifier = modifier, contentAlignment = Alignment.Center) {
        val thumbSize = 22.dp
        val thumbHalf = thumbSize.toPx() / 2
        // The thumb center stays between thumbHalf and maxHeight minus thumbHalf. At density 1, a
        // 222 dp height gives 200 px of travel, and with alphas 0 to 1 the ratio is 0.005.
        val availableHeightPx = (maxHeight - thumbSize).toPx()
        val trackWidth = alphaSliderBarState.maxAlpha - alphaSliderBarState.minAlpha
        // Alpha change per pixel of thumb travel.
        val thumbOffsetRatio = if (availableHeightPx > 0f) trackWidth / availableHeightPx else 0f
        val brush = Brush.verticalGradient(
            listOf(
                alphaSliderBarState.color.copy(alpha = alphaSliderBarState.minAlpha),
                alphaSliderBarState.color.copy(alpha = alphaSliderBarState.maxAlpha),
            ),
            startY = thumbHalf,
            endY = maxHeight.toPx() - thumbHalf,
        )
        Canvas(modifier = Modifier.width(16.dp).fillMaxHeight().clip(RoundedCornerShape(18.dp))) {
            drawCheckerboard(checkerCount, brush)
        }
        ColorPanelIndicator(
            thumbSize,
            Modifier
                .offset {
                    // Zero is the center because the box centers its content, so the distance from
                    // the top of travel is shifted up by half the travel. Fraction 0.75 at ratio
                    // 0.005 gives 150 - 100 = 50 px below center.
                    IntOffset(
                        0,
                        if (thumbOffsetRatio > 0f) {
                            ((alphaSliderBarState.fraction - alphaSliderBarState.minAlpha) / thumbOffsetRatio - availableHeightPx / 2).roundToInt()
                        } else {
                            // A zero ratio means no room or an empty alpha range, so the thumb
                            // stays centered and nothing is divided by zero.
                            0
                        }
                    )
                }
                .pointerInput(
                    alphaSliderBarState,
                    remember(alphaSliderBarState, thumbOffsetRatio) {
                        // Remembered so that recompositions reuse one handler until the state or
                        // the ratio changes.
                        AlphaDragHandler(alphaSliderBarState, thumbOffsetRatio)
                    }
                ),
        )
    }
}

/**
 * Tiles are square, with checkerCount tiles per row and the row count rounded. A 16 px width with
 * 2 checkers gives 8 px tiles, and a 100 px height gives 13 rows.
 */
private fun DrawScope.drawCheckerboard(checkerCount: Int, brush: Brush) {
    val width = size.width
    val height = size.height
    if (width > 0f && height > 0f) {
        val checkerSize = width / checkerCount
        val checkerSizeF = Size(checkerSize, checkerSize)
        val rows = (height / checkerSize).roundToInt()
        (0 until rows).flatMap { row ->
            (0 until checkerCount).map { col ->
                val isEven = (row + col) % 2 == 0
                // Row plus column parity alternates the grays, starting light at the top left.
                val color = if (isEven) lightCheckerColor else darkCheckerColor
                DrawingTile(color, Offset(col * checkerSize, row * checkerSize), checkerSizeF)
            }
        }.forEach { it.draw(this) }
        // Drawn last, so the translucent parts of the gradient let the tiles show.
        drawRect(brush = brush)
    }
}

private val lightCheckerColor: Color = Color(0xFFEFEFEF)

private val darkCheckerColor: Color = Color(0xFFC8C8C8)

@Composable
fun rememberAlphaSliderBarState(
    color: Color = Color.Black,
    alpha: Float = 0f,
    maxAlpha: Float = 1f,
    ignoreChangeStart: (Float) -> Unit = {},
    ignoreChangeEnd: (Float) -> Unit = {},
    ignoreValueChange: (Float) -> Unit = {},
): AlphaSliderState {
    // Any changed key yields a fresh state built from these arguments.
    return remember(ignoreChangeStart, ignoreChangeEnd, ignoreValueChange, color, alpha, maxAlpha) {
        AlphaSliderState(ignoreChangeStart, ignoreChangeEnd, ignoreValueChange, color, alpha, maxAlpha)
    }
}
