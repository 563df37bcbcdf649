/*
 * Decodes an image Uri into a Bitmap with ImageDecoder and can shrink it during decoding so its
 * longer edge fits maxEdge. decodeBitmap creates the source and passes configureDecoder as the
 * header listener, which runs once the image size is known and before any pixels are decoded.
 */
package app.imageutil

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import logging.Logger2 as Logger
import java.io.IOException
import kotlin.math.max

object BitmapDecoder {
    private fun configureDecoder(
        maxEdge: Int,
        decoder: ImageDecoder,
        info: ImageDecoder.ImageInfo,
        source: ImageDecoder.Source
    ) {
        // Software allocation keeps the pixels in ordinary memory, so they can be read and drawn
        // on a software Canvas.
        decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE

        if (maxEdge <= 0) return

        val w = info.size.width
        val h = info.size.height
        // Example: 4000x3000 with maxEdge 1000 gives multiplier 4 and a target of 1000x750. Images
        // already within maxEdge keep their size.
        val multiplier = max(w, h).toFloat() / maxEdge
        if (multiplier > 1) {
            val resizedW = (w / multiplier).toInt()
            val resizedH = (h / multiplier).toInt()
            Logger.info("Decode the bitmap from size ($w, $h) to ($resizedW, $resizedH) ")
            decoder.setTargetSize(resizedW, resizedH)
        }
    }

    fun decodeBitmap(
        contentResolver: ContentResolver,
        imageUri: Uri,
        maxEdge: Int = 0
    ): Bitmap? {
        val source = ImageDecoder.createSource(contentResolver, imageUri)
        return try {
            ImageDecoder.decodeBitmap(source) { decoder, info, src ->
                configureDecoder(maxEdge, decoder, info, src)
            }
        } catch (e: IOException) {
            // A failed decode is logged and returned as null instead of being thrown.
            Logger.error(e)
            null
        }
    }
}
