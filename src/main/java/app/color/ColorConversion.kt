package app.color

import android.graphics.Color
import app.editor.HsvColor
import o3.h0
import o3.i0_2

internal fun HsvColor.toArgb(): Long {
    // alpha and color space are left at their defaults
    return h0.a_2.l(h0.b, hue, saturation, value, 0f, null, 24, null)
}

/**
 * Hue comes out in degrees 0..360; saturation and value in 0..1.
 */
internal fun Long.toHsv(): HsvColor {
    val hsv = FloatArray(3)
    Color.colorToHSV(i0_2.j(this), hsv)
    return HsvColor(hsv[0], hsv[1], hsv[2])
}
