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
import app.theme.PaletteColors

/**
 * The dark variant takes its end colour from the drag handle colour, not from a dedicated shimmer
 * end colour.
 */
@Composable
fun EditorShimmerEffectItem(
    modifier: Modifier = Modifier,
    isLight: Boolean = false,
    shape: Shape = RoundedCornerShape(4.dp)
) {
    Box(
        modifier = modifier
            .background(
                brush = shimmerBrush(
                    if (isLight) PaletteColors.shimmerLightStart() else PaletteColors.shimmerDarkStart(),
                    if (isLight) PaletteColors.shimmerLightEnd() else PaletteColors.dragHandle()
                ),
                shape = shape
            )
    )
}

/**
 * Use this overload when neither the light nor the dark palette pair fits.
 */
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
