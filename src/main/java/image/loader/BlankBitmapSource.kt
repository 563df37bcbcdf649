/*
 * Each read of bitmap allocates a fresh 100×100 ARGB_8888 bitmap.
 */
package image.loader

import android.graphics.Bitmap

/**
 * Test usage only.
 */
class BlankBitmapSource : BitmapSource {

    override val bitmap: Bitmap?
        get() = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
}
