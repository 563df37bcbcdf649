/*
 * Assembles the semi-transparency check with production defaults. These are a Coil-backed loader
 * using the context's shared image loader, a ContentResolver MIME lookup, Dispatchers.IO for the
 * size read and Dispatchers.Default for the pixel scan. Any of them can be replaced by passing an
 * argument.
 */
package app.gallery.pixel

import android.content.Context
import coil.imageLoader
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

internal object CheckForSemiTransparentPixelUseCaseFactory {
    fun create(
        context: Context,
        bitmapLoader: CheckForSemiTransparentPixelUseCase.BitmapLoader = BitmapLoaderImpl(
            context,
            imageLoader = context.imageLoader,
            contentResolver = context.contentResolver,
        ),
        uriResolver: CheckForSemiTransparentPixelUseCase.UriResolver = ContentUriResolver(context.contentResolver),
        ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
        workerDispatcher: CoroutineDispatcher = Dispatchers.Default,
    ): CheckForSemiTransparentPixelUseCase {
        return CheckForSemiTransparentPixelUseCase(
            uriResolver = uriResolver,
            bitmapLoader = bitmapLoader,
            ioDispatcher = ioDispatcher,
            workerDispatcher = workerDispatcher,
        )
    }
}
