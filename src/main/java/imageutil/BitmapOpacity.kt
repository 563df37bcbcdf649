package imageutil

import android.graphics.Bitmap
import android.graphics.Color

/**
 * True when no pixel of the bitmap lets anything through (every alpha is 255): such an image has
 * no transparent outline, so StickerSimulatorViewModel does not let it be saved as a sticker.
 */
fun Bitmap.isFullyOpaque(): Boolean {
    if (!hasAlpha()) return true
    val pixels = IntArray(width * height)
    getPixels(pixels, 0, width, 0, 0, width, height)
    return pixels.all { Color.alpha(it) == 0xFF }
}
