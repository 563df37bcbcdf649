/*
 * Reads the color at an x and y position, suspending until it is available.
 */
package colorpicker

import androidx.compose.ui.graphics.Color

interface ColorSampler {
  suspend fun sampleColor(x: Float, y: Float): Color
}
