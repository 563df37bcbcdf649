// Stand-in for the on-device image generation model (no served package ships a model), written
// from its callers (imagegen/StickerGeneratorKtx.kt): it makes no new picture but draws the
// sticker from the source image itself. The object the mask selects is cut out (the mask's
// brightness is its opacity) and cropped to its bounds, its colours reduced to a few steps a
// channel (more with each level) and tinted with the style's palette colour (ColorPalette).
package imagegen

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import com.google.mediapipe.framework.image.BitmapExtractor
import com.google.mediapipe.framework.image.BitmapImageBuilder
import com.google.mediapipe.framework.image.MPImage

class Generator private constructor() {
    class Options

    /** The sticker of [style] (an ArtStyle's value) from [source] and its object's [mask]. */
    fun generate(source: MPImage, mask: MPImage, style: Int, level: Int): MPImage {
        val picture = BitmapExtractor.extract(source)
        val selection = Bitmap.createScaledBitmap(BitmapExtractor.extract(mask), picture.width, picture.height, true)
        val width = picture.width
        val pixels = IntArray(width * picture.height)
        val opacity = IntArray(pixels.size)
        picture.getPixels(pixels, 0, width, 0, 0, width, picture.height)
        selection.getPixels(opacity, 0, width, 0, 0, width, picture.height)
        val selected = opacity.indices.filter { Color.red(opacity[it]) >= 128 }
        require(selected.isNotEmpty()) { "The mask selects nothing" }
        val left = selected.minOf { it % width }
        val top = selected.minOf { it / width }
        val right = selected.maxOf { it % width }
        val bottom = selected.maxOf { it / width }

        val tint = ColorPalette.fromValue(style).colorValue
        val steps = 3 + level % 4
        fun styled(value: Int, tinted: Int): Int {
            val posterized = Math.round(value * (steps - 1) / 255f) * 255 / (steps - 1)
            return (posterized * 3 + tinted) / 4
        }
        val sticker = IntArray((right - left + 1) * (bottom - top + 1)) { i ->
            val index = (top + i / (right - left + 1)) * width + left + i % (right - left + 1)
            val pixel = pixels[index]
            Color.argb(
                Color.red(opacity[index]) * Color.alpha(pixel) / 255,
                styled(Color.red(pixel), Color.red(tint)),
                styled(Color.green(pixel), Color.green(tint)),
                styled(Color.blue(pixel), Color.blue(tint)),
            )
        }
        val output = Bitmap.createBitmap(sticker, right - left + 1, bottom - top + 1, Bitmap.Config.ARGB_8888)
        return BitmapImageBuilder(output).build()
    }

    companion object {
        @JvmStatic
        fun create(context: Context, options: Options): Generator = Generator()
    }
}
