package com.linecorp.caldanor.apng.transform.dither

import com.linecorp.caldanor.apng.ImageRawData
import com.linecorp.caldanor.apng.palette.Palette
import dither.FloydSteinbergDitherer
import dither.ImageDitherer
import logging.Logger2 as Logger

/**
 * Floyd–Steinberg error diffusion against a palette fixed at construction and reused on every
 * call. The native library (apng-encoder) is not in the tree: the diffusion runs in Kotlin.
 */
class NativeFloydSteinbergDitherer(private val palette: Palette) : ImageDitherer {

    override fun dither(input: ImageRawData): ImageRawData {
        val start = System.currentTimeMillis()
        val result = nativeFloydSteinbergDither(palette, input)
        val cost = System.currentTimeMillis() - start
        Logger.log("[Performance] native dithering spent $cost ms")
        return result
    }

    private fun nativeFloydSteinbergDither(palette: Palette, input: ImageRawData): ImageRawData =
        FloydSteinbergDitherer(palette).dither(input)
}
