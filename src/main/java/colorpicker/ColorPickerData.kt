/*
 * Pairs a picked color with the normalized point it was sampled at.
 */
package colorpicker

import androidx.compose.ui.graphics.Color

data class ColorPickerData(
  val color: Color,
  val point: NormalizedPoint,
)
