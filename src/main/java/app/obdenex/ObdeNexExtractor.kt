/*
 * Reads an overlay's optional frame image and its mask together at a given time, using one frame
 * extractor for each. An image gets an APNG decoder when it is decodable and otherwise a
 * still-bitmap renderer. Both extractors are built during construction and released together by
 * close.
 */
package app.obdenex

import android.content.Context
import android.util.Size
import app.pridavia.ApngFrameExtractor
import app.pridavia.FrameExtractor
import app.pridavia.ScaleConfig
import app.obdenex.overlay.isDecodable
import lanmetec.ObdeNexBitmap
import lanmetec.FrameImage
import lanmetec.OverlaySource
import app.extension.BitmapScaleType
import java.io.Closeable

class ObdeNexExtractor(
    context: Context,
    val overlaySource: OverlaySource,
    outputSize: Size,
    scaleType: BitmapScaleType,
    reuseBitmap: Boolean,
) : Closeable {

    /**
     * Falls back to DecoBitmapExtractor when isDecodable(context) is false. Otherwise it picks the
     * ApngFrameExtractor factory that matches the item's kind, and both factories share the same
     * size and scale settings.
     */
    private fun createExtractor(
        overlaySource: FrameImage,
        context: Context,
        outputSize: Size,
        scaleType: BitmapScaleType,
        reuseBitmap: Boolean,
    ): FrameExtractor = overlaySource.takeIf { it.isDecodable(context) }?.let {
        val config = ScaleConfig.SizedScale(
            outputSize = outputSize,
            scaleType = scaleType,
        )
        when (overlaySource) {
            is FrameImage.ResourceItem -> ApngFrameExtractor.createFromResource(
                context = context,
                resId = overlaySource.resId,
                scaleConfig = config,
                reuseBitmap = reuseBitmap,
            )

            is FrameImage.FileItem -> ApngFrameExtractor.createFromFile(
                overlaySource.file.absolutePath,
                scaleConfig = config,
                reuseBitmap = reuseBitmap,
            )
        }
    } ?: DecoBitmapExtractor(
        context = context,
        overlayItemSource = overlaySource,
        outputSize = outputSize,
        scaleType = scaleType,
    )

    /**
     * This is null when the overlay has no frame, and results then carry no frame bitmap.
     */
    private val frontExtractor = overlaySource.frame?.let {
        createExtractor(it, context, outputSize, scaleType, reuseBitmap)
    }
    private val backExtractor = createExtractor(overlaySource.mask, context, outputSize, scaleType, reuseBitmap)

    override fun close() {
        frontExtractor?.close()
        backExtractor.close()
    }

    /**
     * Returns null whenever the mask bitmap is null, even if a frame bitmap was produced. A
     * present mask with a missing frame still yields a result whose frame is null.
     */
    suspend fun getFrame(timeMs: Long): ObdeNexBitmap? {
        val frameBitmap = frontExtractor?.getFrame(timeMs)
        val maskBitmap = backExtractor.getFrame(timeMs)

        return if (maskBitmap != null) {
            ObdeNexBitmap(
                frame = frameBitmap,
                mask = maskBitmap,
            )
        } else null

    }
}
