/*
 * Reads a content Uri through the resampling loader. The target size is computed once at
 * construction as 105% of the window size, while every read of bitmap loads again. The context is
 * used only during construction and is not stored.
 */
package image.loader

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.net.Uri
import app.extension.getWindowSize

class UriBitmapSource(
    context: Context,
    private val uri: Uri,
    private val resampleUriLoader: UriResampleLoader
) : BitmapSource {
    private val contentResolver: ContentResolver = context.contentResolver
    private val targetSize = computeTargetSize(context)

    private fun computeTargetSize(context: Context): Point {
        return Point().apply {
            val windowSize = context.getWindowSize()
            // toInt truncates the scaled size. For example, a 1080×2400 window gives a 1134×2520
            // target.
            x = (windowSize.x * 1.05).toInt()
            y = (windowSize.y * 1.05).toInt()
        }
    }

    override val bitmap: Bitmap?
        get() = resampleUriLoader.load(contentResolver, uri, targetSize)
}
