/*
 * Chooses between keeping frames at their original size and scaling them to a fixed output size
 * with a given scale type.
 */
package app.pridavia

import android.util.Size
import app.extension.BitmapScaleType

sealed interface ScaleConfig {
    object Original : ScaleConfig
    data class SizedScale(
        val outputSize: Size,
        val scaleType: BitmapScaleType,
    ) : ScaleConfig {
        override fun toString(): String = "Scale(outputSize=$outputSize, scaleType=$scaleType)"
    }
}
