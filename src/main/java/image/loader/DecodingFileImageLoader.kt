/*
 * Decodes a file path with BitmapFactory at full size. If decoding yields null, the failure is
 * logged together with the external storage state for that path, and null is returned.
 */
package image.loader

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import logging.Logger2
import logging.CompositeLogger
import logging.LogTag
import java.io.File

class DecodingFileImageLoader : FileImageLoader {

    override fun load(path: String): Bitmap? {
        val bitmap = BitmapFactory.decodeFile(path)
        if (bitmap == null) {
            // Falls back to "n/a" so the log message still forms when no state is reported.
            val storageState = Environment.getExternalStorageState(File(path)) ?: "n/a"
            val msg = "Failed to load image from file $path. storage state = [$storageState]"
            Logger2.error(msg)
            CompositeLogger.error(logTag = LogTag.IMAGE_LOADER, message = msg)
        }
        return bitmap
    }

}
