package image.loader

import android.graphics.Bitmap

/**
 * Provides bitmap through generalized access.
 */
interface BitmapSource {
    /**
     * May be null when loading fails.
     */
    val bitmap: Bitmap?
}
