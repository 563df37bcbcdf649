/*
 * Turns an animated sticker project into an APNG, reported as a flow of EncodeProgress. encode
 * picks the ApngEncodeUsecase call by project kind and builds its config from OutputSettings
 * through toEncodeConfig, frames and videoLoops. It then maps each EncodeResult to progress, an
 * error or success. Only a success that passes SizeLimitChecker writes the project file through
 * TempFileManager and starts the preview before Success is emitted.
 */
package app.sticker.editor

import android.content.Context
import animatedsticker.apng.ApngEncodeUsecase
import animatedsticker.apng.SizeLimitChecker
import animatedsticker.apng.ValidationResult
import animatedsticker.model.EncodeResult
import app.config.TimeDurations
import app.editor.project.CompositionRenderParams
import app.editor.project.AnimatedCompositionInput
import app.editor.project.VideoCompositionInput
import app.encode.EncodeUseCaseConfig
import app.encode2.EncodeError
import app.encode2.EncodeProgress
import app.encode2.MediaEncoder
import app.encode2.OutputInfo
import app.sticker.tempfile.TempFileManager
import com.linecorp.caldanor.animatedsticker.model.ProjectOutput
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerImage
import com.linecorp.caldanor.model.StickerMediaSource
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import output.OutputQuality
import output.OutputSettings
import output.OutputSmoothness
import simulator.SimulatorIntentFactory

/**
 * Encodes an animated sticker (photos or a video) to APNG with the project's output settings. Over
 * the size limit it ends with [EncodeError.FileTooLargeError]; otherwise it saves the project file
 * and opens the preview on the sticker, as [StaticStickerEditorExternal] opens the still one's result.
 */
class AnimatedStickerEditorExternal(
    private val tempFileManager: TempFileManager,
    private val simulatorIntentFactory: SimulatorIntentFactory,
) : MediaEncoder {

    /**
     * The flow is cold: nothing is encoded until it is collected, and each collection encodes,
     * saves and opens the preview again.
     */
    override suspend fun encode(
        context: Context,
        mediaEncodeProject: AnimatedCompositionInput,
        lanviLio: LanviLio,
        projectCompositionString: String,
        stickerImage: StickerImage?,
    ): Flow<EncodeProgress> = flow {
        // Any other AnimatedCompositionInput throws inside the flow, so the collector receives an
        // exception instead of an EncodeProgress.Error.
        val results = when (mediaEncodeProject) {
            is CompositionRenderParams -> ApngEncodeUsecase(
                context.applicationContext,
                mediaEncodeProject.outputSettings.toEncodeConfig(
                    mediaEncodeProject.playbackTimeSec.seconds, mediaEncodeProject.totalFrames, mediaEncodeProject.frameRepeat,
                ),
                tempFileManager,
            ).encodeSampleProject(mediaEncodeProject)

            is VideoCompositionInput -> ApngEncodeUsecase(
                context.applicationContext,
                mediaEncodeProject.outputSettings.let {
                    // The video's duration is used twice, as the playback length and as the
                    // divisor for loops. The frame count comes from the smoothness setting alone,
                    // not from the clip.
                    it.toEncodeConfig(mediaEncodeProject.durationMicros, it.smoothness.frames(), it.videoLoops(mediaEncodeProject.durationMicros))
                },
                tempFileManager,
            ).encodeVideoProject(mediaEncodeProject)

            else -> throw IllegalArgumentException("Not an animated project: ${mediaEncodeProject.javaClass.name}")
        }
        // Worked out once before collecting, so the preview is told whether the sticker came from
        // a video or from images.
        val mediaSource = if (mediaEncodeProject is VideoCompositionInput) StickerMediaSource.VIDEO else StickerMediaSource.IMAGE
        // Each EncodeResult becomes one emission. Errors are emitted, not thrown, so collection
        // goes on with any later results.
        results.collect { result ->
            when (result) {
                is EncodeResult.Progress -> emit(EncodeProgress.InProgress(result.progress))
                is EncodeResult.Error -> emit(EncodeProgress.Error(EncodeError.EncodingError(result.error)))
                is EncodeResult.Success -> {
                    val file = result.info.file
                    val size = SizeLimitChecker().check(file)
                    if (size is ValidationResult.SizeExceededLimit) {
                        emit(EncodeProgress.Error(EncodeError.FileTooLargeError(size.fileSize)))
                        // This returns from this result's lambda only. Nothing is saved or opened
                        // for an oversized file, and collection goes on.
                        return@collect
                    }
                    // Written only for an accepted sticker. Its path goes to the preview together
                    // with the APNG's path in ProjectOutput.
                    val projectFile = tempFileManager.saveProjectFile(projectCompositionString, true)
                    val output = ProjectOutput(file.absolutePath, projectFile.absolutePath)
                    // Started on the context passed in. Success is emitted only after this call
                    // returns.
                    context.startActivity(
                        simulatorIntentFactory.createIntent(context, lanviLio, output, mediaSource, result.info, stickerImage)
                    )
                    emit(EncodeProgress.Success(OutputInfo(file)))
                }
            }
        }
    }

    /**
     * Quality gives the palette: adaptive and dithered, adaptive, or the default one. Photos take
     * their project's frame count and repeats; a video (the one kind that offers smoothness) 20, 15
     * or 10 frames, and, looping, as many plays as fit in [TimeDurations.outputDuration].
     */
    private fun OutputSettings.toEncodeConfig(playback: Duration, frames: Int, loops: Int): EncodeUseCaseConfig =
        EncodeUseCaseConfig(
            useDither = quality == OutputQuality.High,
            duration = if (playback.isPositive()) playback.coerceAtMost(TimeDurations.outputDuration) else TimeDurations.outputDuration,
            numberOfFrames = frames,
            useAdaptivePalette = quality != OutputQuality.Low,
            loops = loops.coerceIn(1, 4),
        )

    /**
     * Used for video projects only; photo projects pass their own totalFrames.
     */
    private fun OutputSmoothness.frames() = when (this) {
        OutputSmoothness.High -> 20
        OutputSmoothness.Medium -> 15
        OutputSmoothness.Low -> 10
    }

    /**
     * Counts only whole plays, because the division truncates. toEncodeConfig then keeps the count
     * between 1 and 4: 6 plays that fit become 4, and a clip longer than the output duration (0)
     * becomes 1. With looping off or a duration that is not positive, the result is 1 directly,
     * which also avoids dividing by zero.
     */
    private fun OutputSettings.videoLoops(duration: Duration): Int =
        if (loop && duration.isPositive()) (TimeDurations.outputDuration / duration).toInt() else 1
}
