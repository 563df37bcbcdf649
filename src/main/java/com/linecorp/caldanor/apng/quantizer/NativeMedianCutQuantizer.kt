package com.linecorp.caldanor.apng.quantizer

import com.linecorp.caldanor.apng.palette.RGBColor
import logging.Logger
import color.quantize.ColorQuantizer

/**
 * Delegates median-cut palette reduction to native code; the result is a set, so it holds no
 * duplicate colors.
 */
class NativeMedianCutQuantizer : ColorQuantizer {
    companion object {
        /**
         * Runs once on first class use, before any external call; a repeat load from sibling
         * classes does nothing.
         */
        init {
            System.loadLibrary("apng-encoder")
        }
    }

    override fun quantize(colors: Array<RGBColor>, maxColors: Int): Set<RGBColor> {
        // Timing covers only the native call.
        val start = System.currentTimeMillis()
        val result = nativeMedianCutQuantize(colors, maxColors)
        val cost = System.currentTimeMillis() - start
        Logger.log("[Performance] native quantize spent $cost ms")
        return result
    }

    private external fun nativeMedianCutQuantize(colors: Array<RGBColor>, maxColors: Int): Set<RGBColor>
}
