/*
 * Renders animated sticker frames from either a video project or a set of still images and encodes
 * them into an APNG temp file, emitting progress, error and success results as a flow. Both public
 * entry points wrap their frame source in a FrameFlowFactory and pass it to encodeFrom. encodeFrom
 * clears the temp folder and opens the output file. It can build a palette from a first pass over
 * the frames, then runs a second pass through LcsApngEncoder. Every frame goes through
 * createFrameTransform, which places the source in a stamp area of the fixed output size, draws
 * elements over it and masks the result by the source's alpha. In compact mode, bundled sample
 * assets replace the project frames in both passes.
 */
package animatedsticker.apng

import android.content.Context
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.net.Uri
import android.util.Size
import androidx.core.content.ContextCompat
import animatedsticker.model.EncodeResult
import app.editor.project.CompositionRenderParams
import app.editor.project.VideoCompositionInput
import app.encode.EncodeUseCaseConfig
import app.extension.decodeMutableBitmap
import alsavia.PngChunkUtils
import app.sticker.tempfile.TempFileManager
import apng.ColorType
import apng2.ApngEncodeResult
import apng2.EncodeStatus
import apng2.EncoderConfig
import apng2.LcsApngEncoder
import color.quantize.ColorQuantizer
import color.quantize.MedianCutQuantizer
import com.linecorp.caldanor.animatedsticker.model.EncodeInfo
import com.linecorp.caldanor.apng.palette.Palette
import com.linecorp.caldanor.apng.palette.RGBColor
import com.linecorp.caldanor.apng.quantizer.NativeMedianCutQuantizer
import com.linecorp.caldanor.editor.element.project.ElementTransformSource
import com.linecorp.caldanor.editor.element.project.closeSources
import com.linecorp.caldanor.editor.element.project.drawAllElements
import com.linecorp.caldanor.filter.core.Filter
import dither.DitherType
import imagefilter.BitmapFilterer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import logging.CompositeLogger
import logging.LogTag
import logging.Logger2
import video.VideoFrameExtractor
import java.io.File
import java.io.FileOutputStream
import kotlin.time.Duration
import kotlin.time.Duration.Companion.microseconds
import kotlin.time.Duration.Companion.milliseconds

/**
 * Holds encoder settings that are derived once from config at construction; every encode call made
 * on the same instance shares them, along with bitmapCache and paint.
 */
class ApngEncodeUsecase(
    applicationContext: Context,
    config: EncodeUseCaseConfig,
    private val tempFileManager: TempFileManager
) {

    private val context: Context = applicationContext
    private val assets: AssetManager = applicationContext.assets
    private val isCompact = config.useBuiltInSample
    private val useParallelDither = config.useParallelDither
    private val frameDuration: Duration = config.duration

    /**
     * Keyed by image Uri and filled through getOrPut, so each image is decoded and filtered once
     * and then reused for every frame that shows it. Nothing in this class removes or recycles
     * entries, so they persist across encodes on the same instance.
     */
    val bitmapCache: MutableMap<Uri, Bitmap> = LinkedHashMap()

    private fun createFrameTransform(
        elementEncodeImageSources: List<ElementTransformSource>,
        compositionSize: Size
    ): BitmapTransform {
        // Each call allocates a new ARGB_8888 frame at the encoder size and always returns it,
        // never null.
        return object : BitmapTransform {
            override suspend fun transformBitmap(
                timestamp: Duration,
                input: Bitmap,
                inputBitmapTransformMatrix: Matrix
            ): Bitmap? {
                val targetSize = getTargetSize(encodeConfig)
                // For the 318x263 non-compact size, the stamp area is (15,10)-(303,253), which is
                // 288x243.
                val stampArea = getStampAreaRect(encodeConfig)
                // Maps the composition coordinates onto the stamp area of the frame
                val compositionToStamp = Matrix().apply {
                    setRectToRect(
                        RectF(0f, 0f, compositionSize.width.toFloat(), compositionSize.height.toFloat()),
                        stampArea,
                        Matrix.ScaleToFit.CENTER
                    )
                }
                // Copies the caller's matrix so it is not mutated. Its own transform applies first
                // in composition space, and the result is then mapped into the stamp area.
                val inputMatrix = Matrix(inputBitmapTransformMatrix).apply {
                    postConcat(compositionToStamp)
                }
                val frame = Bitmap.createBitmap(targetSize.width, targetSize.height, Bitmap.Config.ARGB_8888)
                Canvas(frame).apply {
                    drawBitmap(input, inputMatrix, null)
                    // save/restore scopes the composition-to-stamp mapping to the elements, so the
                    // final masking draw uses only inputMatrix, exactly like the first draw.
                    save()
                    concat(compositionToStamp)
                    drawAllElements(this, elementEncodeImageSources, timestamp.inWholeMilliseconds, paint)
                    restore()
                    // Keeps only the pixels covered by the input frame
                    drawBitmap(input, inputMatrix, paint)
                }
                return frame
            }
        }
    }

    /**
     * Passes input.startMicros through as the delay argument of the video extractor.
     */
    private fun createProjectFrameFlow(
        input: VideoCompositionInput,
        frameCount: Int,
        bitmapTransform: BitmapTransform,
    ) = extractVideoFramesAndTransform(
        input.videoUri,
        frameCount,
        input.startMicros,
        bitmapTransform,
        input.compositionSize,
        input.videoTransformMatrix,
        input.appliedFilters,
    )

    /**
     * Image frames always start at delay 0.
     */
    private fun createSampleFrameFlow(
        input: CompositionRenderParams,
        frameCount: Int,
        bitmapTransform: BitmapTransform,
    ) = extractImageBitmapAndTransform(
        input.imageUris,
        input.mediaTransformMatrix,
        input.frameTransformMatrix,
        frameCount,
        0,
        bitmapTransform,
        input.appliedFilters,
    )

    /**
     * encodeFrom calls this twice, once for the palette pass and once for the encode pass, each
     * time with its own frame count. Because the flows are cold, frames are extracted again for
     * each pass.
     */
    private fun interface FrameFlowFactory {
        fun createFrameFlow(
            numberOfFrames: Int,
            bitmapTransform: BitmapTransform
        ): Flow<Bitmap>
    }

    /**
     * Both extraction paths drop a frame when this returns null rather than emitting it.
     */
    interface BitmapTransform {
        suspend fun transformBitmap(
            timestamp: Duration,
            input: Bitmap,
            inputBitmapTransformMatrix: Matrix
        ): Bitmap?
    }

    /**
     * Output size is fixed by mode rather than taken from config. Compact mode forces 8 frames to
     * match the 8 sample assets that imageFlowFromSamples emits.
     */
    private val encodeConfig: EncoderConfig = let {
        val width: Int
        val height: Int

        if (isCompact) {
            width = 300
            height = 270
        } else {
            width = 318
            height = 263
        }

        val colorType: ColorType = config.colorType

        val numberOfFrames = if (isCompact) 8 else config.numberOfFrames

        // The native ditherer is chosen only when both flags are set. useNativeDither without
        // useDither gives NoDither.
        val dither = if (config.useDither && config.useNativeDither) {
            DitherType.NativeFloydSteinberg
        } else if (config.useDither) {
            DitherType.FloydSteinberg
        } else {
            DitherType.NoDither
        }

        EncoderConfig(
            width = width,
            height = height,
            colorType = colorType,
            numberOfFrames = numberOfFrames,
            loops = config.loops,
            ditherType = dither,
            useParallelDither = useParallelDither,
            useNativeIndex = config.useNativeIndexColor,
            durationMs = this@ApngEncodeUsecase.frameDuration.inWholeMilliseconds
        )
    }

    private val useAdaptivePalette = config.useAdaptivePalette

    private val useNativeQuantizer = config.useNativeAdaptivePalette

    private fun extractImageBitmapAndTransform(
        uris: List<Uri>,
        mediaTransformMatrix: Matrix,
        frameTransformMatrix: Map<Uri, Matrix>,
        frameCount: Int,
        delay: Long = 0L,
        bitmapVideoTransform: BitmapTransform? = null,
        filters: List<Filter>,
    ): Flow<Bitmap> = flow {
        // Milliseconds per frame, using integer division. With a 2000 ms duration and 10 frames
        // the step is 200, giving timestamps of 0, 200000, 400000… microseconds.
        val step = frameDuration.inWholeMilliseconds / frameCount
        val frameTimestamps = (0 until frameCount).map {
            it to delay * 1000 + 1000 * step * it
        }
        // Integer division, so the remainder goes to the last image. With 10 frames and 3 images,
        // framesPerImage is 3: indexes 0–2 show image 0, 3–5 image 1, 6–8 image 2, and index 9
        // maps to 3, which is coerced to image 2.
        val framesPerImage = frameCount / uris.size
        val startTimestamp = System.currentTimeMillis()
        for ((index, timestamp) in frameTimestamps) {
            val uri = uris[(index / framesPerImage).coerceAtMost(uris.lastIndex)]
            // An image without its own matrix uses the identity.
            val matrix = frameTransformMatrix[uri] ?: Matrix()
            val bitmap = bitmapCache.getOrPut(uri) {
                applyFilters(uri.decodeMutableBitmap(context.contentResolver), filters)
            }
            // The per-image matrix is applied first, then the shared media matrix.
            val concatenatedMatrix = Matrix().apply {
                this.postConcat(matrix)
                this.postConcat(mediaTransformMatrix)
            }
            if (bitmapVideoTransform != null) {
                val transformedBitmap = bitmapVideoTransform.transformBitmap(
                    timestamp.microseconds,
                    bitmap,
                    concatenatedMatrix
                )
                if (transformedBitmap != null) {
                    emit(transformedBitmap)
                }
            }
        }
        Logger2.info(
            "[Performance] Get ${frameTimestamps.size} image frames spent" +
                " ${System.currentTimeMillis() - startTimestamp} ms"
        )
    }

    /**
     * Opening and validation sit inside the try so that the extractor is closed if either throws.
     * After that, collectAllFrames owns the extractor and closes it through use.
     */
    private fun extractVideoFramesAndTransform(
        uri: Uri,
        frameCount: Int,
        delay: Long,
        bitmapVideoTransform: BitmapTransform?,
        size: Size,
        videoTransformMatrix: Matrix,
        filters: List<Filter>,
    ): Flow<Bitmap> = flow {
        val videoFrameExtractor = VideoFrameExtractor()
        val videoDurationMs = try {
            videoFrameExtractor.open(context, uri, size, filters)
            val durationMs = videoFrameExtractor.durationMicros.microseconds.inWholeMilliseconds
            // delay is compared with the video length in milliseconds.
            if (delay > durationMs) {
                throw IllegalArgumentException("fromMs can't be greater than video duration")
            }
            durationMs
        } catch (ex: Throwable) {
            videoFrameExtractor.close()
            throw ex
        }
        // Clamps the end to the video length. With a delay of 1000, a duration of 2000 and a 2500
        // ms video, endMs is 2500, so the frames are spread over 1500 ms instead of 2000.
        val endMs = if (delay + frameDuration.inWholeMilliseconds > videoDurationMs) {
            videoDurationMs
        } else {
            delay + frameDuration.inWholeMilliseconds
        }
        collectAllFrames(
            videoFrameExtractor = videoFrameExtractor,
            videoTransformMatrix = videoTransformMatrix,
            frameCount = frameCount,
            fromMs = delay,
            endMs = endMs,
            bitmapTransform = bitmapVideoTransform
        )
    }

    /**
     * When filters are present the original bitmap is recycled and the filtered copy is returned,
     * so callers must use only the return value. With no filters the same bitmap comes back
     * untouched.
     */
    private fun applyFilters(
        originalBitmap: Bitmap,
        appliedFilters: List<Filter>,
    ): Bitmap {
        if (appliedFilters.isNotEmpty()) {
            val filterer = BitmapFilterer(context)
            filterer.setFilters(appliedFilters)
            filterer.setInputBitmap(originalBitmap)
            val transformedBitmap = filterer.getOutputBitmap()
            originalBitmap.recycle()
            filterer.release()
            return transformedBitmap
        } else {
            return originalBitmap
        }
    }

    /**
     * A single DST_IN paint, created lazily and shared by every frame transform.
     */
    private val paint by lazy { createMaskPaint() }

    /**
     * Each frame is stretched to the target size, and all of its pixels are added to one list
     * through a reused IntArray. The list therefore holds frames × width × height colors: 8 frames
     * at 300x270 give 648,000 entries.
     */
    private suspend fun getRGBColorsFromBitmapFlow(
        bitmapFlow: Flow<Bitmap>,
        numberOfFrames: Int,
        targetSize: Size
    ): List<RGBColor> {
        val pixels = IntArray(targetSize.width * targetSize.height)
        val result = ArrayList<RGBColor>()
        bitmapFlow.take(numberOfFrames).collect { bitmap ->
            val scaledBitmap =
                bitmap.toSizeBitmap(targetSize.width, targetSize.height)
            scaledBitmap
                .getPixels(
                    pixels,
                    0,
                    targetSize.width,
                    0,
                    0,
                    targetSize.width,
                    targetSize.height
                )
            for (pixel in pixels) {
                result.add(RGBColor.fromInt(pixel))
            }
        }
        return result
    }

    /**
     * Always reads the 8 sample frames at the encoder's target size.
     */
    private suspend fun getRGBColorsFromSamples(): List<RGBColor> {
        return getRGBColorsFromBitmapFlow(
            imageFlowFromSamples(),
            8,
            getTargetSize(encodeConfig)
        )
    }

    private fun getTargetSize(config: EncoderConfig): Size {
        return Size(config.width, config.height)
    }

    /**
     * Insets the frame by 15 px on the left and right and 10 px on the top and bottom.
     */
    private fun getStampAreaRect(config: EncoderConfig): RectF {
        return RectF(
            15f,
            10f,
            (config.width - 15).toFloat(),
            (config.height - 10).toFloat()
        )
    }

    /**
     * FILL scales the width and height independently, so the aspect ratio is not kept.
     */
    private fun Bitmap.toSizeBitmap(width: Int, height: Int): Bitmap {
        val matrix = Matrix().apply {
            setRectToRect(
                RectF(0F, 0F, this@toSizeBitmap.width.toFloat(), this@toSizeBitmap.height.toFloat()),
                RectF(0F, 0F, width.toFloat(), height.toFloat()),
                Matrix.ScaleToFit.FILL
            )
        }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawBitmap(this, matrix, null)
        return bitmap
    }

    /**
     * Reads the assets sample1-1.png through sample1-8.png in order. The !! throws if an asset
     * cannot be decoded.
     */
    private fun imageFlowFromSamples(): Flow<Bitmap> = flow {
        for (i in 1..8) {
            val fileName = "sample1-$i.png"
            assets.open(fileName).use {
                val bitmap = BitmapFactory.decodeStream(it)!!
                emit(bitmap)
            }
        }
    }

    private fun createMaskPaint() = Paint().apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
    }

    /**
     * use closes the extractor after collection finishes or when it throws.
     */
    private suspend fun FlowCollector<Bitmap>.collectAllFrames(
        videoFrameExtractor: VideoFrameExtractor,
        videoTransformMatrix: Matrix,
        frameCount: Int,
        fromMs: Long,
        endMs: Long,
        bitmapTransform: BitmapTransform?
    ) = videoFrameExtractor.use {
        // Integer milliseconds per frame, spread from fromMs to endMs. Timestamps are passed to
        // the extractor in microseconds.
        val timeStep = (endMs - fromMs) / frameCount
        val timestamps = ArrayList<Long>(frameCount)
        for (i in 0 until frameCount) {
            timestamps.add(fromMs * 1000 + 1000 * timeStep * i)
        }
        val startTimestamp = System.currentTimeMillis()
        val extractedBitmapTimestampFlow = videoFrameExtractor.extractFrames(timestamps)
        var frameIndex = 0
        // If extractFrames returns null, nothing is emitted. frameIndex advances once per
        // extracted bitmap, so the nth bitmap is paired with the nth requested timestamp.
        extractedBitmapTimestampFlow?.collect {
            val frameTimestamp = timestamps[frameIndex++]
            val extractedBitmap = if (bitmapTransform != null) {
                bitmapTransform.transformBitmap(
                    frameTimestamp.microseconds,
                    it,
                    videoTransformMatrix
                )
            } else {
                it
            }
            if (extractedBitmap != null) {
                emit(extractedBitmap)
            }
        }
        Logger2.info(
            "[Performance] Get ${timestamps.size} video frames spent" +
                " ${System.currentTimeMillis() - startTimestamp} ms"
        )
    }

    /**
     * In compact mode the given flow is ignored and the sample assets supply the colors.
     */
    private suspend fun createAdaptivePalette(
        bitmapFlow: Flow<Bitmap>,
        numberOfFrames: Int,
        targetSize: Size
    ): Palette = run {
        val startTimestamp = System.currentTimeMillis()
        val rgbColors = if (isCompact) {
            getRGBColorsFromSamples()
        } else {
            getRGBColorsFromBitmapFlow(bitmapFlow, numberOfFrames, targetSize)
        }
        val quantizer: ColorQuantizer = if (useNativeQuantizer) {
            NativeMedianCutQuantizer()
        } else {
            MedianCutQuantizer()
        }
        // Median-cut quantization of every collected pixel, asking for 255 colors.
        val colors = quantizer.quantize(rgbColors.toTypedArray(), 255).toList()
        Palette(colors).also {
            Logger2.info(
                "[Performance] spent ${System.currentTimeMillis() - startTimestamp} " +
                    "ms to create palette" +
                    " from video"
            )
        }
    }

    /**
     * Uses the first external files directory if there is one, otherwise internal storage. The
     * name includes the type label and the current time in milliseconds.
     */
    private fun createTempFile(
        context: Context,
        type: String
    ): File {
        val storageDir = ContextCompat.getExternalFilesDirs(context, null).getOrNull(0) ?: context.filesDir
        val targetDir = File(storageDir, "animated-sticker-temp").also { if (!it.exists()) it.mkdirs() }

        val tempFile = File(targetDir, "apng-$type-${System.currentTimeMillis()}.png")
        if (!tempFile.exists()) {
            tempFile.createNewFile()
        }
        return tempFile
    }

    /**
     * Failures are only logged, so encoding continues even if cleanup fails.
     */
    private suspend fun deleteAnimatedStickerTempFiles() {
        try {
            tempFileManager.deleteAnimatedStickerTempFolder()
        } catch (ex: Throwable) {
            Logger2.error("Failed to delete animated sticker temp files $ex")
        }
    }

    /**
     * The palette pass samples half the configured frames: 20 frames give a palette built from 10.
     */
    fun encodeVideoProject(project: VideoCompositionInput): Flow<EncodeResult> {
        val frameFlowFactory = FrameFlowFactory { numberOfFrames, bitmapTransform ->
            createProjectFrameFlow(project, numberOfFrames, bitmapTransform)
        }
        return encodeFrom(
            frameFlowFactory,
            project.elementEncodeImageSources,
            project.compositionSize,
            encodeConfig.numberOfFrames / 2
        )
    }

    /**
     * The palette pass uses one frame per image, because framesPerImage then works out to 1.
     */
    fun encodeSampleProject(project: CompositionRenderParams): Flow<EncodeResult> {
        val frameFlowFactory = FrameFlowFactory { numberOfFrames, bitmapTransform ->
            createSampleFrameFlow(project, numberOfFrames, bitmapTransform)
        }
        return encodeFrom(
            frameFlowFactory,
            project.elementEncodeImageSources,
            project.compositionSize,
            project.imageUris.size
        )
    }

    private fun encodeFrom(
        frameFlowFactory: FrameFlowFactory,
        elementSources: List<ElementTransformSource>,
        size: Size,
        numberOfFrames: Int,
    ): Flow<EncodeResult> = channelFlow {
        // Clears the temp folder through tempFileManager before the new output file is created.
        deleteAnimatedStickerTempFiles()

        val start = System.currentTimeMillis()
        val ditherSuffix = if (encodeConfig.ditherType != DitherType.NoDither) "-dithered" else ""
        val tempFile = createTempFile(context, "${encodeConfig.colorType}$ditherSuffix")
        val outputStream = FileOutputStream(tempFile)
        val createFileTime = System.currentTimeMillis() - start

        // Shared by the ticker job and the encode pass; both run inside this channelFlow's scope.
        var progress = 0f
        // Reports progress while the palette is being created
        val paletteProgressJob = launch {
            progress = 0.1f
            while (isActive && progress < 0.5f) {
                send(EncodeResult.Progress(progress))
                delay(100)
                progress += (0.5f - progress) / 10
            }
        }

        var encoder: LcsApngEncoder? = null
        var paletteTime = 0L
        var numberOfColors = 0
        val encodeResult: ApngEncodeResult = try {
            val bitmapTransform = createFrameTransform(elementSources, size)
            // This flow is cold, so it is only collected when an adaptive palette is built;
            // otherwise no palette-pass frames are extracted.
            val paletteFrameFlow = if (!isCompact) {
                frameFlowFactory.createFrameFlow(numberOfFrames, bitmapTransform)
            } else {
                imageFlowFromSamples()
            }
            val paletteStart = System.currentTimeMillis()
            // Only Indexed color needs a palette. Other color types encode with null.
            val palette: Palette? = if (encodeConfig.colorType == ColorType.Indexed) {
                if (useAdaptivePalette) {
                    createAdaptivePalette(
                        paletteFrameFlow,
                        numberOfFrames,
                        getTargetSize(encodeConfig)
                    )
                } else {
                    Palette(PngChunkUtils.createDefaultPalette())
                }
            } else {
                null
            }
            paletteTime = System.currentTimeMillis() - paletteStart

            // The ticker is stopped before its last value is read, and the rest of the bar is
            // split evenly over the encode frames. At 0.3 with 10 frames, each frame adds 0.07.
            paletteProgressJob.cancel()
            val remainingProgress = 1f - progress
            val progressStep = remainingProgress / encodeConfig.numberOfFrames
            Logger2.info("[Performance] ====== Start encode ==== ")
            encoder = LcsApngEncoder(outputStream, encodeConfig, palette)
            val encodeFrameFlow = if (!isCompact) {
                frameFlowFactory.createFrameFlow(encodeConfig.numberOfFrames, bitmapTransform)
            } else {
                imageFlowFromSamples()
            }
            // Progress advances as each frame reaches the encoder.
            val progressFrameFlow = encodeFrameFlow.onEach {
                progress += progressStep
                send(EncodeResult.Progress(progress))
            }
            numberOfColors = palette?.colors?.size ?: 0
            encoder.encodeImages(progressFrameFlow)
        } catch (ex: Exception) {
            Logger2.exception(ex)
            CompositeLogger.error(
                ex,
                LogTag.APNG_GENERATION_ERROR,
                "Error during generating APNG"
            )
            send(EncodeResult.Error(ex))
            return@channelFlow
        } finally {
            closeSources(elementSources)
            encoder?.close()
            if (encoder == null) outputStream.close()
            paletteProgressJob.cancel()
        }

        // The status casts depend on isError and isWarning matching ErrorStatus and WarningStatus.
        if (encodeResult.isError) {
            send(
                EncodeResult.Error(
                    (encodeResult.status as EncodeStatus.ErrorStatus).reason
                )
            )
        } else {
            val warning: String? = if (encodeResult.isWarning) {
                ("Some warning during encoding, reason: " +
                    "${(encodeResult.status as EncodeStatus.WarningStatus).reason}").also {
                    Logger2.warn(it)
                }
            } else {
                null
            }
            send(
                EncodeResult.Success(
                    EncodeInfo(
                        tempFile,
                        encodeResult.spentTime + createFileTime + paletteTime,
                        Size(encodeConfig.width, encodeConfig.height),
                        encodeResult.colorType,
                        encodeResult.numberOfEncodedFrames,
                        encodeConfig.loops,
                        numberOfColors,
                        warning
                    )
                )
            )
        }
    }.flowOn(Dispatchers.Default)
}
