/*
 * Produces a bitmap for any playback time from an APNG read through a loader. The decoder is
 * prepared lazily on the first getFrame call. Each call wraps the time into the animation length,
 * picks the frame index and decodes into a bitmap, then scales it as the ScaleConfig says. With
 * reuseBitmap set, the same bitmaps are refilled on every call, so the next call overwrites a
 * returned bitmap. The Factory builds instances from a file path or an Android resource.
 */
package app.pridavia

import android.content.Context
import android.graphics.Bitmap
import alsavia.BlankBitmapCreator
import app.extension.scaleInto
import com.github.penfeizhou.animation.loader.FileLoader
import com.github.penfeizhou.animation.loader.Loader
import com.github.penfeizhou.animation.loader.ResourceStreamLoader
import apng.decode.ApngFrameDecoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ApngFrameExtractor(
    loader: Loader,
    private val scaleConfig: ScaleConfig,
    private val reuseBitmap: Boolean,
) : FrameExtractor {

    /**
     * This scope is used only by close, so the decoder stops in the background and close returns
     * before that finishes.
     */
    private val scope = CoroutineScope(Dispatchers.Default)

    private val decoder = ApngFrameDecoder(loader)

    private var initialized = false

    // Reused frame and scale output bitmaps (only used when reuseBitmap = true)
    private var frameBitmap: Bitmap? = null
    private var outputBitmap: Bitmap? = null

    /**
     * Prepares the decoder only on the first call, and later calls skip it.
     */
    private suspend fun initDecoderIfNeeded() {
        if (!initialized) {
            decoder.prepare()
            initialized = true
        }
    }

    override fun close() {
        scope.launch { decoder.stop() }
    }

    override suspend fun getFrame(timeMs: Long): Bitmap? {
        initDecoderIfNeeded()
        val totalDuration = decoder.totalDurationMs
        // An animation without a positive duration yields no frame, which also avoids a modulo by
        // zero.
        if (totalDuration <= 0L) return null
        // Loops the time over the animation, e.g. 2500 ms in a 1000 ms animation selects position
        // 500.
        val position = timeMs % totalDuration

        val frameIndex = decoder.getFrameIndexAt(position)

        val frame = if (reuseBitmap) {
            frameBitmap ?: BlankBitmapCreator.createBlankBitmap(decoder.size).also { frameBitmap = it }
        } else {
            BlankBitmapCreator.createBlankBitmap(decoder.size)
        }
        decoder.decodeFrameAt(frameIndex, frame)

        val scale = when (val scale = scaleConfig) {
            // Original returns the decoded frame at the decoder's size, without scaling.
            ScaleConfig.Original -> return frame
            is ScaleConfig.SizedScale -> scale
        }

        val scaledOutput = if (reuseBitmap) {
            outputBitmap ?: BlankBitmapCreator.createBlankBitmap(scale.outputSize).also { outputBitmap = it }
        } else {
            BlankBitmapCreator.createBlankBitmap(scale.outputSize)
        }

        frame.scaleInto(
            targetBitmap = scaledOutput,
            bitmapScaleType = scale.scaleType,
        )
        return scaledOutput
    }

    companion object Factory {
        fun createFromFile(
            filePath: String,
            scaleConfig: ScaleConfig,
            reuseBitmap: Boolean,
        ): ApngFrameExtractor {
            return ApngFrameExtractor(
                loader = FileLoader(filePath),
                scaleConfig = scaleConfig,
                reuseBitmap = reuseBitmap,
            )
        }

        fun createFromResource(
            context: Context,
            resId: Int,
            scaleConfig: ScaleConfig,
            reuseBitmap: Boolean,
        ): ApngFrameExtractor {
            return ApngFrameExtractor(
                loader = ResourceStreamLoader(context, resId),
                scaleConfig = scaleConfig,
                reuseBitmap = reuseBitmap,
            )
        }
    }
}
