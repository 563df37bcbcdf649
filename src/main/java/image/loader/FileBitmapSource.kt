/*
 * Every read of bitmap reloads the file through the loader. Nothing is cached between reads.
 */
package image.loader

import android.graphics.Bitmap

class FileBitmapSource(private val path: String, private val fileImageLoader: FileImageLoader) :
    BitmapSource {

    override val bitmap: Bitmap?
        get() = fileImageLoader.load(path)
}
