/*
 * A position relative to a size; CENTER is half the width and half the height.
 */
package colorpicker

data class NormalizedPoint(
  val x: Float,
  val y: Float,
) {
  companion object {
    val CENTER = NormalizedPoint(x = 0.5f, y = 0.5f)
  }
}
