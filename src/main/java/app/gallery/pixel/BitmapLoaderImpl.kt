/*
 * Supplies the pixel check's image access through Coil and the ContentResolver. It returns null
 * instead of throwing, so the use case can treat a missing size or bitmap as "not transparent".
 */
package app.gallery.pixel

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.ColorSpace
import android.net.Uri
import android.util.Size
import androidx.core.graphics.drawable.toBitmap
import app.extension.getImageSize
import coil.ImageLoader
import coil.decode.BitmapFactoryDecoder
import coil.request.ImageRequest
import coil.request.SuccessResult

internal class BitmapLoaderImpl(
    private val context: Context,
    private val imageLoader: ImageLoader,
    private val contentResolver: ContentResolver,
) : CheckForSemiTransparentPixelUseCase.BitmapLoader {

    override suspend fun loadBitmap(imageUri: Uri, size: Size): Bitmap? {
        // Forces a software sRGB ARGB_8888 bitmap through BitmapFactory at the requested size.
        // Hardware bitmaps cannot have their pixels read, and a fixed config keeps the alpha
        // channel available.
        val imageRequest = ImageRequest.Builder(context)
            .data(imageUri)
            .decoderFactory(BitmapFactoryDecoder.Factory())
            .allowHardware(false)
            .size(size.width, size.height)
            .colorSpace(ColorSpace.get(ColorSpace.Named.SRGB))
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build()

        return when (val result = imageLoader.execute(imageRequest)) {
            is SuccessResult -> result.drawable.toBitmap()
            else -> {
                // Any non-success result, such as an error, yields null rather than an exception.
                null
            }
        }
    }

    override fun readImageSize(imageUri: Uri): Size? {
        // Any exception thrown while reading the size is turned into null.
        return runCatching {
            imageUri.getImageSize(contentResolver)
        }.getOrNull()
    }
}
