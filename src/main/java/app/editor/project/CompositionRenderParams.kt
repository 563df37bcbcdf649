/*
 * Holds the inputs for encoding a composition to video and derives two counts from them: how often
 * one playback repeats to fill the output length, and how many frames are drawn in total.
 */
package app.editor.project

import android.graphics.Matrix
import android.net.Uri
import android.util.Size
import app.config.TimeDurations
import com.linecorp.caldanor.editor.element.project.ElementTransformSource
import com.linecorp.caldanor.filter.core.Filter
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import output.OutputSettings

/**
 * 動画エンコードのためのパラメータ。
 */
class CompositionRenderParams(
    val imageUris: List<Uri>,
    val playbackTimeSec: Long,
    val mediaTransformMatrix: Matrix,
    val frameTransformMatrix: Map<Uri, Matrix>,
    val elementEncodeImageSources: List<ElementTransformSource>,
    val compositionSize: Size,
    val outputSettings: OutputSettings,
    val appliedFilters: List<Filter>,
) : AnimatedCompositionInput {

    private val imageCount = imageUris.size
    val frameRepeat: Int =
        if (!outputSettings.loop){
            1
        } else {
            // When looping, the repeat count is the configured output duration divided by one
            // playback, truncated toward zero.
            val duration = playbackTimeSec.toDuration(DurationUnit.SECONDS)
            if (duration.isFinite()) {
                (TimeDurations.outputDuration / duration).toInt()

            } else {
                1
            }
    }
    /**
     * Rounds 20 down to a multiple of the image count, so each image gets the same number of
     * frames: 3 images give 6 × 3 = 18.
     */
    val totalFrames = (20 / imageCount) * imageCount

}
