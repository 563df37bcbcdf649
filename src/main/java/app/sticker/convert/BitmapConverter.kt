/*
 * Turns an ARGB_8888 bitmap into raw image data that holds one packed ARGB int per pixel, row by
 * row, along with the bitmap's width and height.
 */
package app.sticker.convert

import android.graphics.Bitmap
import com.linecorp.caldanor.apng.ImageRawData

class BitmapConverter : ImageConverter<Bitmap, ImageRawData> {
    override fun convert(input: Bitmap): ImageRawData {
        val serializedData = IntArray(input.width * input.height)
        if (input.config != Bitmap.Config.ARGB_8888) {
            throw IllegalArgumentException("The input bitmap must be ARGB")
        }
        // The stride equals the width, so rows sit back to back with no gap: a 3x2 bitmap fills
        // indices 0 to 5.
        input.getPixels(
            serializedData,
            0,
            input.width,
            0,
            0,
            input.width,
            input.height
        )
        return ImageRawData(input.width, input.height, serializedData)
    }
}
