package dither

import com.linecorp.caldanor.apng.ImageRawData

/**
 * Moves each pixel of an ARGB image onto a palette colour, spreading the difference to the
 * neighbours not yet visited.
 */
interface ImageDitherer {
    fun dither(input: ImageRawData): ImageRawData
}
