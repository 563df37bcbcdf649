/*
 * Decodes a content Uri through ImageDecoder and applies the caller's Options inside the header
 * callback. That callback runs once the image size is known and before the pixels are decoded.
 */
package app.sticker.decode

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import java.io.IOException

internal class ContentResolverDecoder(
    private val resolver: ContentResolver
) : BitmapDecoder {

    @Throws(IOException::class)
    override fun decodeBitmap2(
        uri: Uri,
        options: BitmapDecoder.Options
    ): Bitmap {
        val source = ImageDecoder.createSource(resolver, uri)
        return ImageDecoder.decodeBitmap(source) { decoder, info, decoderSource ->
            applyDecoderOptions(options, decoder, info, decoderSource)
        }
    }

    private fun applyDecoderOptions(
        options: BitmapDecoder.Options,
        decoder: ImageDecoder,
        info: ImageDecoder.ImageInfo,
        source: ImageDecoder.Source
    ) {
        decoder.setAllocator(options.allocatorMode.allocatorCode())
        val originalSize = info.size
        // Resizing is skipped when the header reports no positive size. Otherwise a target size is
        // set only when it differs from the original, so the decoder stays at native size where no
        // change is needed.
        if (originalSize.width > 0 && originalSize.height > 0) {
            val target = options.sizeOption.resolveTargetSize(originalSize)
            if (target != originalSize && target.width > 0 && target.height > 0) {
                decoder.setTargetSize(target.width, target.height)
            }
        }

    }
}
