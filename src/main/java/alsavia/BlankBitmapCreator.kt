/*
 * Creates an empty ARGB_8888 bitmap whose width and height come from the given size.
 */
package alsavia

import android.graphics.Bitmap
import android.util.Size

object BlankBitmapCreator {
    fun createBlankBitmap(size: Size): Bitmap {
        return Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888)
    }
}
