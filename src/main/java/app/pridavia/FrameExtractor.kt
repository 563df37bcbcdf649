/*
 * A closeable source of bitmaps looked up by time, possibly null.
 */
package app.pridavia

import android.graphics.Bitmap
import java.io.Closeable

interface FrameExtractor : Closeable {
    override fun close()
    suspend fun getFrame(timeMs: Long): Bitmap?
}
