package com.linecorp.caldanor.apng.transform

import com.linecorp.caldanor.apng.ImageRawData
import com.linecorp.caldanor.apng.palette.Palette
import app.sticker.convert.ImageConverter

/**
 * Maps input pixels onto the given palette in native code.
 */
class NativeIndexColorTransform(private val palette: Palette) : ImageConverter<ImageRawData, ImageRawData> {

    companion object {
        /**
         * Without this load, the external call below fails with UnsatisfiedLinkError.
         */
        init {
            System.loadLibrary("apng-encoder")
        }
    }

    override fun convert(input: ImageRawData): ImageRawData {
        return nativeIndexColorTransform(palette, input)
    }

    private external fun nativeIndexColorTransform(palette: Palette, input: ImageRawData): ImageRawData
}
