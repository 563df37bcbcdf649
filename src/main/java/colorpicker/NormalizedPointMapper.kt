/*
 * Converts between pixel coordinates and points relative to a size, and clamps pixels to a bounds
 * rectangle. Clamping uses only the bounds, while the conversions use only the packed size.
 */
package colorpicker

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect

// size packs the width into the high 32 bits and the height into the low 32 bits
private class NormalizedPointMapper(
  private val size: Long,
  private val bounds: Rect,
) {

  fun clampToBounds(x: Float, y: Float): Offset {
    val clampedX = x.coerceIn(bounds.left, bounds.right)
    val clampedY = y.coerceIn(bounds.top, bounds.bottom)
    return Offset(clampedX, clampedY)
  }

  fun toNormalizedPoint(x: Float, y: Float): NormalizedPoint {
    val width = Float.fromBits((size shr 32).toInt())
    val height = Float.fromBits((size and 0xffffffffL).toInt())
    // A zero width or height gives 0 instead of dividing by zero; for example, x 50 in a width of
    // 200 gives 0.25.
    val normalizedX = if (width > 0f) x / width else 0f
    val normalizedY = if (height > 0f) y / height else 0f
    return NormalizedPoint(normalizedX, normalizedY)
  }

  /**
   * Normalized values outside 0 to 1 are not clamped, so they map to offsets outside the size.
   */
  fun toOffset(normalizedPoint: NormalizedPoint?): Offset? {
    if (normalizedPoint == null) {
      return null
    }

    val width = Float.fromBits((size shr 32).toInt())
    val height = Float.fromBits((size and 0xffffffffL).toInt())
    val offsetX = normalizedPoint.x * width
    val offsetY = normalizedPoint.y * height
    return Offset(offsetX, offsetY)
  }
}
