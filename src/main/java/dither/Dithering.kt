package dither

import app.sticker.convert.ImageConverter
import com.linecorp.caldanor.apng.ImageRawData
import com.linecorp.caldanor.apng.palette.Palette
import com.linecorp.caldanor.apng.palette.RGBColor
import kotlin.math.roundToInt

/** How an image is dithered to its palette before its colours become indices. */
enum class DitherType {
    NoDither,
    FloydSteinberg,
    NativeFloydSteinberg,
}

/** Brings an image's colours onto a palette, spreading the error to give the look of the missing colours. */
interface Ditherer : ImageConverter<ImageRawData, ImageRawData>

/** A ditherer written as [dither]. */
interface ImageDitherer : Ditherer {
    fun dither(input: ImageRawData): ImageRawData

    override fun convert(input: ImageRawData): ImageRawData = dither(input)
}

/**
 * Floyd–Steinberg error diffusion: each pixel takes its nearest palette colour, and its error goes
 * to the right (7/16), lower-left (3/16), lower (5/16) and lower-right (1/16) neighbours. Fully
 * transparent pixels stay as they are and pass no error on.
 */
class FloydSteinbergDitherer(private val palette: Palette) : ImageDitherer {
    override fun dither(input: ImageRawData): ImageRawData {
        val width = input.width
        val error = Array(3) { FloatArray(input.data.size) }
        val output = IntArray(input.data.size)
        for (i in input.data.indices) {
            val argb = input.data[i]
            if (argb ushr 24 == 0) {
                output[i] = argb
                continue
            }
            val channels = IntArray(3) { c -> (((argb shr (16 - 8 * c)) and 0xff) + error[c][i]).roundToInt().coerceIn(0, 255) }
            val nearest = palette.getNearestColor(RGBColor.fromRGB(channels[0], channels[1], channels[2])).toInt()
            output[i] = (argb and 0xff000000.toInt()) or nearest
            val x = i % width
            for (c in 0..2) {
                val diff = (channels[c] - ((nearest shr (16 - 8 * c)) and 0xff)).toFloat()
                if (x + 1 < width) error[c][i + 1] += diff * 7 / 16
                if (i + width < output.size) {
                    if (x > 0) error[c][i + width - 1] += diff * 3 / 16
                    error[c][i + width] += diff * 5 / 16
                    if (x + 1 < width) error[c][i + width + 1] += diff / 16
                }
            }
        }
        return ImageRawData(width, input.height, output)
    }
}
