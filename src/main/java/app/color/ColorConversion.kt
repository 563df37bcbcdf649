package app.color

import android.graphics.Color
import app.editor.HsvColor
import androidx.compose.ui.graphics.Color as ComposeColor
import androidx.compose.ui.graphics.toArgb

internal fun HsvColor.toArgb(): ComposeColor {
    // alpha and color space are left at their defaults
    return ComposeColor.hsv(hue, saturation, value)
}

/**
 * Hue comes out in degrees 0..360; saturation and value in 0..1.
 */
internal fun ComposeColor.toHsv(): HsvColor {
    val hsv = FloatArray(3)
    Color.colorToHSV(this.toArgb(), hsv)
    return HsvColor(hsv[0], hsv[1], hsv[2])
}
