// Stand-in for MediaPipe's image container (MediaPipe is not served), written from the app's
// callers (app/segmentation, imagegen): an image held as a Bitmap or as a buffer of pixel values.
package com.google.mediapipe.framework.image

import android.graphics.Bitmap
import java.nio.ByteBuffer

class MPImage internal constructor(
    internal val bitmap: Bitmap?,
    internal val buffer: ByteBuffer?,
    val width: Int,
    val height: Int,
) : AutoCloseable {
    override fun close() {}
}

/** Wraps a Bitmap as an image. */
class BitmapImageBuilder(private val bitmap: Bitmap) {
    fun build(): MPImage = MPImage(bitmap, null, bitmap.width, bitmap.height)
}

object BitmapExtractor {
    @JvmStatic
    @Throws(IllegalArgumentException::class)
    fun extract(image: MPImage): Bitmap =
        requireNotNull(image.bitmap) { "The image does not hold a Bitmap" }
}

object ByteBufferExtractor {
    /** The image's pixel values (for a confidence mask, one float a pixel). */
    @JvmStatic
    fun extract(image: MPImage): ByteBuffer =
        requireNotNull(image.buffer) { "The image does not hold a buffer" }.duplicate().rewind() as ByteBuffer
}
