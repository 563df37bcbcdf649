/*
 * Supplies a remembered BoundingRectState for composition and a Rect helper that scales a rect
 * around its center and then translates it.
 */
package editor.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Rect

@Composable
fun rememberBoundingRectState(): BoundingRectState {
    // remember keeps one instance across recompositions of the caller.
    return remember { BoundingRectState() }
}

/**
 * Scales the rect around its center, then moves it by the given translation.
 */
fun Rect.translateAndScale(
    translationX: Float,
    translationY: Float,
    scale: Float
): Rect {
    // Example: rect 0,0,100,50 with scale 2 and translation 10,0 has center 50,25 and becomes left
    // -40, top -25, right 160, bottom 75.
    val scaledWidth = width * scale
    val scaledHeight = height * scale

    val left = center.x - scaledWidth / 2f + translationX
    val top = center.y - scaledHeight / 2f + translationY
    val right = left + scaledWidth
    val bottom = top + scaledHeight

    return Rect(
        left = left,
        top = top,
        right = right,
        bottom = bottom
    )
}
