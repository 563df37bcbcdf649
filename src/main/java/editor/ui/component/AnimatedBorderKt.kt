/*
 * Draws a growing stroke along a shape's outline on top of the modified content, replayed a set
 * number of times. A remembered Animatable runs from 0 to 1 once per iteration, and a phase
 * counter keyed into LaunchedEffect restarts that run until it reaches iterations. Inside
 * drawWithCache the outline is turned into a measured Path once per size or shape change. Each
 * frame then cuts out a piece whose length is progress times the outline length and draws it after
 * the content.
 */
package editor.ui.component

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathMeasure
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.addOutline
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import app.theme.BorderColor

import compose.extension.dpToPx

/**
 * Draws an animated border segment that travels along the outline of [shape] around the modified content.
 *
 * @param color 기준 stroke color.
 * @param width stroke width.
 * @param duration 한 iteration의 애니메이션 시간(ms).
 * @param shape border outline으로 사용할 shape.
 * @param iterations 반복 횟수.
 */
@Composable
fun Modifier.animatedBorder(
    color: Color = BorderColor,
    width: Dp = 2.dp,
    duration: Int = 2000,
    shape: Shape = RectangleShape,
    iterations: Int = 1
): Modifier {
    val animatableProgress = remember { Animatable(0f) }

    // Bumping phase at the end of a run changes the effect's key, which cancels the old coroutine
    // and launches the next iteration; once phase reaches iterations the effect returns early and
    // progress stays at 1.
    var phase by remember { mutableIntStateOf(0) }
    LaunchedEffect(phase) {
        if (phase >= iterations) {
            return@LaunchedEffect
        }
        // Snapping back to 0 makes every iteration start from an empty segment, not from the 1 the
        // previous run ended at.
        animatableProgress.snapTo(0f)
        animatableProgress.animateTo(1f, animationSpec = tween(duration, easing = LinearEasing))
        phase = phase + 1
    }

    // The stroke is twice the requested width, converted to pixels.
    val strokeCenter = (width * 2).dpToPx()
    val density = LocalDensity.current

    return this.then(
        Modifier.drawWithCache {
            val outline = shape.createOutline(size, layoutDirection, this)

            val outlinePath = Path()
            outlinePath.addOutline(outline)
            val pathMeasureWild = PathMeasure()
            pathMeasureWild.setPath(outlinePath, false)

            // Total outline length in pixels; every offset below is measured along the path from
            // its start.
            val pastStep = pathMeasureWild.length

            // Arc length of a quarter-circle corner
            val cornerArcLength = if (shape is CornerBasedShape) {
                shape.topStart.toPx(size, density) * 1.5707964f
            } else {
                0f
            }
            // The segment always ends this far along the path, one corner arc before the end; with
            // no corner radius it ends at the full length.
            val segmentEnd = pastStep - cornerArcLength

            val strokeWidth = Stroke(
                width = strokeCenter,
                join = StrokeJoin.Round
            )

            onDrawWithContent {
                drawContent()
                // The start moves back by progress times the length, so the drawn piece is
                // progress × length long; e.g. length 400, corner arc 20, progress 0.25 gives 280
                // to 380.
                val firstStep = pastStep - cornerArcLength - animatableProgress.value * pastStep
                val routeDest = Path()
                if (firstStep > 0f) {
                    pathMeasureWild.getSegment(firstStep, segmentEnd, routeDest, true)
                } else {
                    // Segment wraps around the start of the outline
                    pathMeasureWild.getSegment(0f, segmentEnd, routeDest, true)
                    // The remaining length is taken from the path's tail; e.g. length 400, arc 20,
                    // progress 0.98 gives firstStep −12, so 0–380 plus 388–400, each added as its
                    // own contour.
                    pathMeasureWild.getSegment(firstStep + pastStep, pastStep, routeDest, true)
                }
                drawPath(routeDest, color, style = strokeWidth)
            }
        }
    )
}
