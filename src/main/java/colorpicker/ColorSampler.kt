package colorpicker

import o3.h0

interface ColorSampler {
  /**
   * A suspend function, so it must be called from a coroutine.
   */
  suspend fun sampleColor(x: Float, y: Float): h0
}
