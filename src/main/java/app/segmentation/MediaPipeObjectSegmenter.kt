/*
 * Wraps a MediaPipe interactive segmenter that turns user scribble strokes over an image into a
 * grayscale confidence mask. setImage must run before segment. It builds the segmenter from a
 * bundled task model on first use and hands it the image in ARGB_8888 form. segment sends each
 * stroke as a positive scribble region and converts the returned float confidences into a bitmap.
 * Both suspend calls switch to the injected dispatcher and share one lock with close, which frees
 * the segmenter so the next setImage creates a fresh one.
 */
package app.segmentation

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import com.google.mediapipe.framework.image.BitmapImageBuilder
import com.google.mediapipe.framework.image.ByteBufferExtractor
import com.google.mediapipe.tasks.components.containers.NormalizedKeypoint
import com.google.mediapipe.tasks.core.BaseOptions
import com.google.mediapipe.tasks.vision.interactivesegmenter.InteractiveSegmenter
import com.google.mediapipe.tasks.vision.interactivesegmenter.RegionOfInterest
import com.linecorp.caldanor.zenretia.segmentation.ObjectSelectionStroke
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import logging.Logger2
import kotlin.math.roundToInt
import kotlin.time.TimeSource

class MediaPipeObjectSegmenter(
    private val context: Context,
    private val ioDispatcher: CoroutineDispatcher
) : ObjectSegmenter {
    /**
     * Guards segmenter so that creation, image setting, segmentation and closing never overlap
     * across threads.
     */
    private val lock = Any()
    private var segmenter: InteractiveSegmenter? = null

    override suspend fun setImage(source: Bitmap) {
        withContext(ioDispatcher) {
            synchronized(lock) {
                // Created on first use and kept until close or reset clears it.
                val segmenter = this@MediaPipeObjectSegmenter.segmenter ?: createSegmenter().also {
                    this@MediaPipeObjectSegmenter.segmenter = it
                }
                val mark = TimeSource.Monotonic.markNow()
                val preparedImage = if (source.config == Bitmap.Config.ARGB_8888) {
                    source
                } else {
                    // Other configs are converted to an immutable ARGB_8888 copy; a null result
                    // from copy throws NullPointerException here.
                    source.copy(Bitmap.Config.ARGB_8888, false)!!
                }

                try {
                    segmenter.setImage(BitmapImageBuilder(preparedImage).build())
                } finally {
                    // Only the temporary copy is recycled, so the caller's bitmap stays usable.
                    if (preparedImage !== source) {
                        preparedImage.recycle()
                    }
                }

                Logger2.debug(
                    "[Performance] Preparing object segmentation image spent %d ms",
                    mark.elapsedNow().inWholeMilliseconds
                )
            }
        }
    }

    override suspend fun segment(strokes: List<ObjectSelectionStroke>): Bitmap = withContext(ioDispatcher) {
        // An empty stroke list throws IllegalArgumentException before the lock is taken.
        require(strokes.isNotEmpty())

        synchronized(lock) {
            // Throws IllegalStateException if setImage was never called or if close has since
            // cleared the segmenter.
            val segmenter = this@MediaPipeObjectSegmenter.segmenter
                ?: error("An image must be set before segmentation")
            val regions = strokes.map { stroke ->
                RegionOfInterest.builder()
                    .setType(RegionOfInterest.Type.POSITIVE)
                    .setKeypoints(
                        stroke.points.map { point ->
                            NormalizedKeypoint.create(point.coordX, point.coordY)
                        }
                    )
                    .setScribble(true)
                    .build()
            }
            val mark = TimeSource.Monotonic.markNow()

            // use closes the MediaPipe result once the mask bitmap has been built from it.
            val mask = segmenter.segment(regions).use { result ->
                val confidenceData = ByteBufferExtractor.extract(result).asFloatBuffer()
                val maskValues = FloatArray(confidenceData.remaining())
                confidenceData.get(maskValues)

                val width = result.width
                val height = result.height
                // Requires exactly one float per pixel; for example, a 640x480 result needs 307200
                // values.
                require(width > 0 && height > 0 && maskValues.size == width * height)

                // Confidence values in [0, 1] become grayscale pixel intensities
                val pixels = IntArray(maskValues.size) { index ->
                    val value = (maskValues[index].coerceIn(0f, 1f) * 255).roundToInt()
                    // For example, 0.5 gives 128 after rounding, and 1.3 is clamped to 255.
                    Color.rgb(value, value, value)
                }

                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
                    setPixels(pixels, 0, width, 0, 0, width, height)
                }
            }

            Logger2.debug(
                "[Performance] MediaPipe object segmentation spent %d ms",
                mark.elapsedNow().inWholeMilliseconds
            )
            mask
        }
    }

    override fun reset() {
        // Reset only drops the segmenter, so the next setImage rebuilds it from the model.
        close()
    }

    override fun close() {
        synchronized(lock) {
            segmenter?.close()
            segmenter = null
        }
    }

    private fun createSegmenter(): InteractiveSegmenter {
        // The model is loaded from the app assets by this file name.
        val baseOptions = BaseOptions.builder()
            .setModelAssetPath("interactive_segmentation.task")
            .build()
        val options = InteractiveSegmenter.InteractiveSegmenterOptions.builder()
            .setBaseOptions(baseOptions)
            .build()

        return InteractiveSegmenter.createFromOptions(context, options)
    }
}
