/*
 * Draws a placeholder box filled with a shimmer brush, clipped to a shape that defaults to 4 dp
 * rounded corners. One overload picks a fixed pair of grays from isLight, and the other takes the
 * two colors directly.
 */
package editor.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import app.drawing.shimmerBrush
import app.theme.gray1F
import app.theme.gray3F
import app.theme.grayDF
import app.theme.grayEF

@Composable
fun EditorShimmerEffectItem(
    modifier: Modifier = Modifier,
    isLight: Boolean = false,
    shape: Shape = RoundedCornerShape(4.dp)
) {
    // Light mode passes grayEF then grayDF, and dark mode passes gray1F then gray3F. The box has
    // no content, so its size comes from the caller's modifier.
    Box(
        modifier = modifier
            .background(
                brush = shimmerBrush(
                    if (isLight) grayEF else gray1F,
                    if (isLight) grayDF else gray3F
                ),
                shape = shape
            )
    )
}

@Composable
fun EditorShimmerEffectItem(
    startColor: Color,
    endColor: Color,
    modifier: Modifier = Modifier,
    shape: Shape = RoundedCornerShape(4.dp),
) {
    Box(
        modifier = modifier
            .background(
                brush = shimmerBrush(
                    startColor,
                    endColor,
                ),
                shape = shape
            )
    )
}
