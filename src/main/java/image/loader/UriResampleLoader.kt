/*
 * Loads a bitmap from a content Uri, resampled toward targetSize, or returns null.
 */
package image.loader

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.Point
import android.net.Uri

interface UriResampleLoader {
    fun load(contentResolver: ContentResolver, uri: Uri, targetSize: Point): Bitmap?
}
