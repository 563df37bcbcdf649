package brush

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/** A left-to-right gradient through the given colours (the loading shimmer's fill). */
fun gradientBrush(start: Color, end: Color): Brush = Brush.horizontalGradient(listOf(start, end))
