package com.linecorp.caldanor.apng.quantizer

import com.linecorp.caldanor.apng.palette.RGBColor
import logging.Logger2 as Logger
import color.quantize.ColorQuantizer
import color.quantize.MedianCutQuantizer

/**
 * Median-cut palette reduction; the result is a set, so it holds no duplicate colors. The native
 * library (apng-encoder) is not in the tree: the same median cut runs in Kotlin.
 */
class NativeMedianCutQuantizer : ColorQuantizer {
    override fun quantize(colors: Array<RGBColor>, maxColors: Int): Set<RGBColor> {
        // Timing covers only the quantizing call.
        val start = System.currentTimeMillis()
        val result = nativeMedianCutQuantize(colors, maxColors)
        val cost = System.currentTimeMillis() - start
        Logger.log("[Performance] native quantize spent $cost ms")
        return result
    }

    private fun nativeMedianCutQuantize(colors: Array<RGBColor>, maxColors: Int): Set<RGBColor> =
        MedianCutQuantizer().quantize(colors, maxColors)
}
