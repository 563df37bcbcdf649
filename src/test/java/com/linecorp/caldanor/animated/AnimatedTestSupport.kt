package com.linecorp.caldanor.animated

import android.graphics.Bitmap
import android.graphics.Color
import apng.ColorType
import apng2.EncoderConfig
import apng2.LcsApngEncoder
import java.io.File
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.runBlocking

/** What the animated-sticker tests share. */
object AnimatedTestSupport {
    /** The colour of frame [index] of [writeApng]'s stickers: one of the default palette's. */
    fun frameColor(index: Int) = Color.rgb(51 * index, 102, 204)

    /** An animated sticker of [frames] solid frames, written by the app's encoder to [file]. */
    fun writeApng(file: File, frames: Int = 5, width: Int = 318, height: Int = 263): File = runBlocking {
        file.parentFile?.mkdirs()
        val config = EncoderConfig(
            width = width, height = height, colorType = ColorType.Indexed, numberOfFrames = frames, durationMs = 1000,
        )
        val bitmaps = List(frames) { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(frameColor(it)) } }
        LcsApngEncoder(file.outputStream(), config).run { encodeImages(bitmaps.asFlow()).also { close() } }
        file
    }
}
