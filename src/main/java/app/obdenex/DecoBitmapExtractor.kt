/*
 * Serves a FrameImage as one still bitmap through the FrameExtractor interface, rendering it once
 * and returning that same bitmap for every requested time.
 */
package app.obdenex

import android.content.Context
import android.graphics.Bitmap
import android.util.Size
import app.pridavia.FrameExtractor
import app.obdenex.overlay.toBitmap
import lanmetec.FrameImage
import app.extension.BitmapScaleType

internal class DecoBitmapExtractor(
    private val context: Context,
    private val overlayItemSource: FrameImage,
    private val outputSize: Size,
    private val scaleType: BitmapScaleType,
) : FrameExtractor {

    private var cachedBitmap: Bitmap? = null

    /**
     * timeMs is ignored. If toBitmap returns null, nothing is cached, so the next call tries the
     * render again.
     */
    override suspend fun getFrame(timeMs: Long): Bitmap? {
        return cachedBitmap ?: overlayItemSource
            .toBitmap(
                context = context,
                outputSize = outputSize,
                scaleType = scaleType,
            ).also { cachedBitmap = it }
    }

    override fun close() { /* Close bitmap ? */ }
}
