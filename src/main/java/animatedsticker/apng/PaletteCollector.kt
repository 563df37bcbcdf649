/*
 * Appends the colours of every emitted bitmap that is not fully transparent to a shared list,
 * reusing one pixel buffer for each frame.
 */
package animatedsticker.apng

import android.graphics.Bitmap
import android.util.Size
import com.linecorp.usersticker.apng.palette.RGBColor
import kotlinx.coroutines.flow.FlowCollector

internal class PaletteCollector(
  private val pixels: IntArray,
  private val size: Size,
  private val colors: ArrayList<RGBColor>
) : FlowCollector<Bitmap> {
  override suspend fun emit(bitmap: Bitmap) {
    collectColors(bitmap)
  }

  fun collectColors(bitmap: Bitmap) {
    // Reads width × height pixels from the top-left, so pixels must hold at least that many.
    bitmap.getPixels(pixels, 0, size.width, 0, 0, size.width, size.height)
    pixels.forEach { pixel ->
      // Skip fully transparent pixels
      if ((pixel shr 24 and 0xff) != 0x00) {
        // Duplicates are kept, so colors grows by up to width × height per frame.
        colors += RGBColor.fromInt(pixel)
      }
    }
  }

}
