package com.linecorp.caldanor.apng.transform

import com.linecorp.caldanor.apng.ImageRawData
import com.linecorp.caldanor.apng.palette.Palette
import app.sticker.convert.ImageConverter
import app.sticker.convert.PaletteQuantizer

/**
 * Maps input pixels onto the given palette. The native library (apng-encoder) is not in the tree:
 * the mapping runs in Kotlin, as PaletteQuantizer does it.
 */
class NativeIndexColorTransform(private val palette: Palette) : ImageConverter<ImageRawData, ImageRawData> {

    override fun convert(input: ImageRawData): ImageRawData {
        return nativeIndexColorTransform(palette, input)
    }

    private fun nativeIndexColorTransform(palette: Palette, input: ImageRawData): ImageRawData =
        PaletteQuantizer(palette).convert(input)
}
