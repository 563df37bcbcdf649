/*
 * Decodes a content Uri into a bitmap downsampled toward targetSize. Any Exception is logged to
 * both loggers together with the uri and size, and then becomes a null result.
 */
package image.loader

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.Point
import android.net.Uri
import app.imageutil.decodeSampledBitmap
import logging.Logger2
import logging.CompositeLogger
import logging.LogTag

class ContentResampleLoader : UriResampleLoader {

    /**
     * Only Exception is caught, so Errors such as OutOfMemoryError still propagate to the caller.
     */
    override fun load(contentResolver: ContentResolver, uri: Uri, targetSize: Point): Bitmap? {
        return try {
            decodeSampledBitmap(contentResolver, uri, targetSize.x, targetSize.y)
        } catch (e: Exception) {
            val msg = "Failed to resample image from specified URI [$uri]. targetSize [$targetSize]"
            Logger2.error(msg)
            CompositeLogger.error(e, logTag = LogTag.IMAGE_LOADER, message = msg)
            null
        }
    }
}
