package com.linecorp.caldanor.apng.transform.dither

import com.linecorp.caldanor.apng.ImageRawData
import com.linecorp.caldanor.apng.palette.Palette
import dither.ImageDitherer
import logging.Logger2 as Logger

/**
 * Native Floyd–Steinberg error diffusion against a palette fixed at construction and reused on
 * every call.
 */
class NativeFloydSteinbergDitherer(private val palette: Palette) : ImageDitherer {
    companion object {
        /**
         * Must run before the first external call, or that call throws UnsatisfiedLinkError.
         */
        init {
            System.loadLibrary("apng-encoder")
        }
    }

    override fun dither(input: ImageRawData): ImageRawData {
        val start = System.currentTimeMillis()
        val result = nativeFloydSteinbergDither(palette, input)
        val cost = System.currentTimeMillis() - start
        Logger.log("[Performance] native dithering spent $cost ms")
        return result
    }

    private external fun nativeFloydSteinbergDither(palette: Palette, input: ImageRawData): ImageRawData
}
