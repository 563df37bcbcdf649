/*
 * Stores a colour as HSV, and toColor adds alpha through Compose's Color.hsv.
 */
package app.editor

import androidx.compose.ui.graphics.Color

data class HsvColor(
    val hue: Float,
    val saturation: Float,
    val value: Float,
)

fun HsvColor.toColor(alpha: Float): Color = Color.hsv(hue, saturation, value, alpha)
