package dither

import com.linecorp.caldanor.apng.ImageRawData
import com.linecorp.caldanor.apng.palette.Palette
import com.linecorp.caldanor.apng.palette.RGBColor

/**
 * Floyd–Steinberg error diffusion: 7/16 of a pixel's error goes right, 3/16 down-left, 5/16 down
 * and 1/16 down-right. Fully transparent pixels are left as they are and take no error; alpha is
 * kept.
 */
class FloydSteinbergDitherer(private val palette: Palette) : ImageDitherer {
    /** The nearest palette colour of each RGB value met so far. */
    private val nearestCache = HashMap<Int, Int>()

    override fun dither(input: ImageRawData): ImageRawData {
        val width = input.width
        val output = IntArray(input.data.size)
        // Error still to add to each channel of the current and the next row
        var current = Array(3) { DoubleArray(width + 2) }
        var next = Array(3) { DoubleArray(width + 2) }
        for (y in 0 until input.height) {
            for (x in 0 until width) {
                val argb = input.data[y * width + x]
                if (argb ushr 24 == 0) {
                    output[y * width + x] = argb
                    continue
                }
                val wanted = IntArray(3) { c ->
                    (((argb shr (16 - 8 * c)) and 0xff) + current[c][x + 1]).toInt().coerceIn(0, 255)
                }
                val rgb = (wanted[0] shl 16) or (wanted[1] shl 8) or wanted[2]
                val nearest = nearestCache.getOrPut(rgb) { palette.getNearestColor(RGBColor.fromInt(rgb)).toInt() }
                output[y * width + x] = (argb and 0xff000000.toInt()) or nearest
                for (c in 0 until 3) {
                    val error = (wanted[c] - ((nearest shr (16 - 8 * c)) and 0xff)).toDouble()
                    current[c][x + 2] += error * 7 / 16
                    next[c][x] += error * 3 / 16
                    next[c][x + 1] += error * 5 / 16
                    next[c][x + 2] += error / 16
                }
            }
            current = next.also { next = current }
            next.forEach { it.fill(0.0) }
        }
        return ImageRawData(width, input.height, output)
    }
}
