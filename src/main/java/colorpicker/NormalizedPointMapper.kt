package colorpicker

import n3.f_2
import n3.h_2

// size packs the width into the high 32 bits and the height into the low 32 bits
private class NormalizedPointMapper(
  private val size: Long,
  private val bounds: h_2,
) {

  fun clampToBounds(x: Float, y: Float): f_2 {
    val clampedX = x.coerceIn(bounds.m(), bounds.n())
    val clampedY = y.coerceIn(bounds.p(), bounds.i())
    // Packs x into the high 32 bits and y into the low 32 bits. The mask stops a negative y from
    // sign-extending over x.
    return f_2((clampedX.toRawBits().toLong() shl 32) or (clampedY.toRawBits().toLong() and 0xffffffffL))
  }

  fun toNormalizedPoint(x: Float, y: Float): NormalizedPoint {
    val width = Float.fromBits((size shr 32).toInt())
    val height = Float.fromBits((size and 0xffffffffL).toInt())
    // A zero width gives 0 instead of Infinity or NaN. For example, x 50 on width 200 gives 0.25.
    val normalizedX = if (width > 0f) x / width else 0f
    val normalizedY = if (height > 0f) y / height else 0f
    return NormalizedPoint(normalizedX, normalizedY)
  }

  fun toOffset(normalizedPoint: NormalizedPoint?): f_2? {
    if (normalizedPoint == null) {
      return null
    }

    val width = Float.fromBits((size shr 32).toInt())
    val height = Float.fromBits((size and 0xffffffffL).toInt())
    // The result is not clamped, so points outside 0..1 map outside the size.
    val offsetX = normalizedPoint.x * width
    val offsetY = normalizedPoint.y * height
    return f_2((offsetY.toRawBits().toLong() and 0xffffffffL) or (offsetX.toRawBits().toLong() shl 32))
  }
}
