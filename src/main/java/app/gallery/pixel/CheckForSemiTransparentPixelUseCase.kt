/*
 * Decides whether an image at a URI contains transparent pixels. The MIME type is checked first,
 * then the size is read on the IO dispatcher, then a bounded bitmap is loaded and the scan runs on
 * the worker dispatcher. Each failed step ends in false.
 */
package app.gallery.pixel

import android.graphics.Bitmap
import android.net.Uri
import android.util.Size
import app.extension.fitWithin
import app.extension.hasTransparency
import logging.Logger2 as Logger
import kotlinx.collections.immutable.persistentListOf
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class CheckForSemiTransparentPixelUseCase(
    private val uriResolver: UriResolver,
    private val bitmapLoader: BitmapLoader,
    private val ioDispatcher: CoroutineDispatcher,
    private val workerDispatcher: CoroutineDispatcher
) {
    interface UriResolver {
        fun getMimeType(uri: Uri): String?
    }

    interface BitmapLoader {
        suspend fun loadBitmap(imageUri: Uri, size: Size): Bitmap?
        fun readImageSize(imageUri: Uri): Size?
    }

    suspend fun execute(uri: Uri): Boolean {
        val mimeType = uriResolver.getMimeType(uri)
        // Listed types return false without decoding. A null MIME type is not in the list, so it
        // goes on to the full check.
        if (mimeType in allowedMimeTypes) return false

        val originalSize = withContext(ioDispatcher) {
            bitmapLoader.readImageSize(uri)
        } ?: return false

        // Bounds the decode size against 4096×4096 before loading.
        val size = originalSize.fitWithin(Size(4096, 4096))
        // The load runs in the caller's coroutine context, not on either injected dispatcher.
        val bitmap = bitmapLoader.loadBitmap(uri, size) ?: return false

        val startTime = System.currentTimeMillis()
        val transparent = withContext(workerDispatcher) {
            bitmap.hasTransparency()
        }
        // Logs the duration of the scan alone in milliseconds, excluding the size read and the
        // load.
        Logger.log("processed time = ${System.currentTimeMillis() - startTime}")
        return transparent
    }

    companion object {
        /**
         * Despite the name, these are the types that are skipped as never transparent.
         */
        private val allowedMimeTypes = persistentListOf(
            "image/jpeg",
        )
    }
}
