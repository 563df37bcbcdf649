/*
 * Maps each pixel of raw ARGB data to an index into a fixed palette, and returns indexed data of
 * the same width and height. Fully transparent pixels get index 0. Every other pixel gets the
 * index of its nearest palette color, with 0 moved to 1, so index 0 stands only for transparency.
 * Results are cached per color value and kept across calls on the same instance.
 */
package app.sticker.convert

import com.linecorp.caldanor.apng.ImageRawData
import com.linecorp.caldanor.apng.palette.Palette
import com.linecorp.caldanor.apng.palette.RGBColor

class PaletteQuantizer(
    private val palette: Palette
) : ImageConverter<ImageRawData, ImageRawData> {
    /**
     * Keyed by the full ARGB int, so the same RGB with a different nonzero alpha is a separate
     * entry.
     */
    private val colorIndexCache: MutableMap<Int, Int> = mutableMapOf()

    override fun convert(input: ImageRawData): ImageRawData {
        val rawData = input.data
        if (rawData.size != input.width * input.height) {
            throw IllegalArgumentException("The size of input image doesn't match the size of raw data")
        }
        val outputData = IntArray(input.width * input.height)

        rawData.indices.forEach { index ->
            val color = rawData[index]
            // Only alpha 0 counts as transparent. Alpha 1 to 255 goes through palette matching.
            if ((color and 0xff000000.toInt()) == 0) {
                // Only encode 0 for transparent color.
                outputData[index] = 0
            } else {
                // Match the color with the nearest one in the palette.
                val cachedColorIndex = colorIndexCache[color]
                if (cachedColorIndex == null) {
                    val target = RGBColor.fromInt(rawData[index])
                    val nearest = palette.getNearestColor(target)
                    val colorIndex = palette.findIndex(nearest)
                        ?: throw IllegalArgumentException("Can't find the color index in the palette")
                    // Avoid encoding 0 except the transparent color. This color is encoded to 1.
                    val safeColorIndex = if (colorIndex == 0) {
                        // For example, an opaque pixel whose nearest palette entry is at index 0
                        // is written as 1.
                        1
                    } else {
                        colorIndex
                    }
                    colorIndexCache[color] = safeColorIndex
                    outputData[index] = safeColorIndex
                } else {
                    outputData[index] = cachedColorIndex
                }
            }
        }
        return ImageRawData(
            width = input.width,
            height = input.height,
            data = outputData
        )
    }
}
