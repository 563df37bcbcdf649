/*
 * Holds a required mask bitmap and an optional frame bitmap that may be null.
 */
package lanmetec

import android.graphics.Bitmap

data class ObdeNexBitmap(
    val frame: Bitmap?,
    val mask: Bitmap
)
