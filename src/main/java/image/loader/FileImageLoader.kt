/*
 * Loads a bitmap from a file path, returning null when nothing is produced.
 */
package image.loader

import android.graphics.Bitmap

interface FileImageLoader {
    fun load(path: String): Bitmap?
}
