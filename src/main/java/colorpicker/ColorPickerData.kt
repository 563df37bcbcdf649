package colorpicker

import o3.h0

/**
 * Pairs a picked color with the normalized point it came from.
 */
data class ColorPickerData(
  val color: h0,
  val point: NormalizedPoint,
)
