/*
 * Turns a colour into a colour filter that tints an image's grayscale, and draws a laid-out view
 * into a bitmap of a chosen size. colorToFilter hands off to the private matrix builder.
 * drawViewToBitmap hands off to a private View extension that scales the canvas so the whole view
 * fills the bitmap.
 */
package app.element.image

import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.Size
import android.view.View

import androidx.compose.ui.graphics.ColorFilter

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorMatrix

object ElementImageUtils {
    fun colorToFilter(color: Long) = createGrayscaleFilter(color)

    fun drawViewToBitmap(
        view: View,
        size: Size,
    ) = view.drawToScaledBitmap(bitmapSize = size)

    /**
     * Returns null for a zero-alpha colour. Otherwise each output channel is the pixel's luminance
     * (0.213R + 0.715G + 0.072B) times that channel of the colour, and output alpha is pixel alpha
     * times colour alpha. For example, colour (1, 0.5, 0, 1) turns a white pixel into (1, 0.5, 0).
     */
    private fun createGrayscaleFilter(color: Long): ColorFilter? {
        if (Color(color.toULong()).alpha == 0f) {
            return null
        }
        val matrix = floatArrayOf(
            (Color(color.toULong()).red * 0.213f), (Color(color.toULong()).red * 0.715f), (Color(color.toULong()).red * 0.072f), 0f, 0f,
            (Color(color.toULong()).green * 0.213f), (Color(color.toULong()).green * 0.715f), (Color(color.toULong()).green * 0.072f), 0f, 0f,
            (Color(color.toULong()).blue * 0.213f), (Color(color.toULong()).blue * 0.715f), (Color(color.toULong()).blue * 0.072f), 0f, 0f,
            0f, 0f, 0f, Color(color.toULong()).alpha, 0f
        )
        return ColorFilter.colorMatrix(ColorMatrix(matrix))
    }

    private fun View.drawToScaledBitmap(
        bitmapSize: Size,
    ): Bitmap {
        if (!isLaidOut) {
            throw IllegalStateException("View needs to be laid out before calling drawToBitmap()")
        }
        // Both sizes must be positive because the view's width and height divide the scale ratios
        // below.
        if (bitmapSize.width <= 0 || bitmapSize.height <= 0 || width <= 0 || height <= 0) {
            throw IllegalStateException("Invalid size for bitmap creation.")
        }

        val bitmap = Bitmap.createBitmap(
            bitmapSize.width, bitmapSize.height, Bitmap.Config.ARGB_8888
        )
        Canvas(bitmap).apply {
            // Scales the canvas to match the desired bitmap size
            val widthRatio = bitmapSize.width.toFloat() / this@drawToScaledBitmap.width.toFloat()
            val heightRatio = bitmapSize.height.toFloat() / this@drawToScaledBitmap.height.toFloat()
            scale(widthRatio, heightRatio)

            this@drawToScaledBitmap.draw(this)
        }
        return bitmap
    }
}
