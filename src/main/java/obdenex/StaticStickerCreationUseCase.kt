/*
 * Turns an ImageCompositionInput into a PNG sticker file and reports progress as a Flow that runs
 * on Dispatchers.Default. The invoke flow first clears the earlier temp folder. It then decodes
 * and filters the source image and passes it to OutputBitmapTransform, which paints the image onto
 * a composition-sized canvas and draws the elements over it. The result is resized to a thumbnail
 * size and written to a temp file named by timestamp. One DST_IN paint is built lazily and reused
 * as the mask paint for every element drawing pass.
 */
package obdenex

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.Size
import androidx.core.content.ContextCompat
import app.editor.project.ImageCompositionInput
import app.encode2.EncodeError
import app.encode2.EncodeProgress
import app.encode2.OutputInfo
import app.extension.BitmapScaleType
import app.extension.ScaleType
import app.extension.computeScale
import app.extension.decodeMutableBitmap
import app.extension.saveToFile
import app.extension.scaleBitmap
import app.imageutil.computeThumbnailSize
import app.sticker.tempfile.TempFileManager
import com.linecorp.caldanor.editor.element.project.ElementTransformSource
import com.linecorp.caldanor.editor.element.project.drawAllElements
import com.linecorp.caldanor.filter.core.Filter
import imagefilter.BitmapFilterer
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.Dispatchers
import logging.Logger2 as Logger
import java.io.File
import java.io.IOException
import kotlin.time.Duration

class StaticStickerCreationUseCase(
    private val applicationContext: Context,
    private val tempFileManager: TempFileManager,
) {
    /**
     * Built on first access through getPaint, then shared by every transform this use case
     * creates.
     */
    private val lazyPaint = lazy { createDstInPaint() }

    /**
     * Uses the first external files directory and falls back to internal filesDir when that array
     * entry is missing. The name is the current millisecond time, and a file that already exists
     * under that name is returned as it is.
     */
    private fun createStaticStickerTempFile(context: Context): File {
        val mediaFileDir = ContextCompat.getExternalFilesDirs(context, null)
        val baseDir = mediaFileDir.getOrNull(0) ?: context.filesDir
        val tempDir = File(baseDir, "static-sticker-temp")

        if (!tempDir.exists()) {
            tempDir.mkdirs()
        }

        val tempFileName = "static-${System.currentTimeMillis()}.png"
        val tempFile = File(tempDir, tempFileName)
        if (!tempFile.exists()) {
            tempFile.createNewFile()
        }

        return tempFile
    }

    /**
     * Any Throwable from the cleanup is logged and swallowed, so a failed deletion never stops the
     * encode that follows.
     */
    private suspend fun deleteStaticStickerTempFiles() {
        try {
            tempFileManager.deleteStaticStickerTempFolder()
        } catch (e: Throwable) {
            Logger.d("Failed to delete static sticker temp files $e")
        }
    }

    /**
     * An empty filter list returns the same bitmap untouched. Otherwise the original is recycled
     * after filtering, so callers must use only the returned bitmap.
     */
    private fun applyFilters(
        originalBitmap: Bitmap,
        appliedFilters: List<Filter>,
    ): Bitmap {
        if (appliedFilters.isEmpty()) return originalBitmap
        var processedBitmap: Bitmap
        val pipeline = BitmapFilterer(applicationContext)
        pipeline.setFilters(appliedFilters)
        pipeline.setInputBitmap(originalBitmap)
        processedBitmap = pipeline.getOutputBitmap()
        originalBitmap.recycle()
        pipeline.release()
        return processedBitmap
    }

    private fun getPaint(): Paint = lazyPaint.value

    private fun createOutputTransform(
        elementEncodeImageSources: List<ElementTransformSource>,
        compositionSize: Size,
        maxWindowSize: Point,
    ): BitmapTransform = OutputBitmapTransform(
        compositionSize = compositionSize,
        maxWindowSize = maxWindowSize,
        elementSources = elementEncodeImageSources,
    )

    /**
     * DST_IN keeps the destination pixels only where the source has alpha, scaling destination
     * alpha by source alpha, which lets elements mask what is already drawn.
     */
    private fun createDstInPaint(): Paint =
        Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN) }

    /**
     * Emits InProgress(0f), then exactly one Success or Error. Any Exception thrown while
     * decoding, filtering, transforming or saving is caught and turned into Error, so it does not
     * propagate to the collector.
     */
    operator fun invoke(project: ImageCompositionInput): Flow<EncodeProgress> = flow {
        try {
            deleteStaticStickerTempFiles()

            emit(EncodeProgress.InProgress(0f))

            // When imageUri is null or decoding yields null, bitmap stays null and the transform
            // draws only the elements on a transparent canvas.
            val bitmap = project.imageUri
                ?.decodeMutableBitmap(applicationContext.contentResolver)
                ?.let { inputBitmap ->
                    applyFilters(inputBitmap, project.appliedFilters)
                }

            val outputMatrix = project.mediaTransformMatrix

            val outputBitmap = createOutputTransform(
                elementEncodeImageSources = project.elementEncodeImageSources,
                compositionSize = project.compositionSize,
                maxWindowSize = project.maxWindowSize,
            ).transform(
                timestamp = Duration.ZERO,
                input = bitmap,
                inputBitmapTransformMatrix = outputMatrix,
            )

            val outputFile = createStaticStickerTempFile(applicationContext)
            val success =
                outputBitmap.saveToFile(outputFile, Bitmap.CompressFormat.PNG, 100)
            // A false result from saveToFile becomes an EncodingError that carries the output
            // path.
            if (success) {
                emit(EncodeProgress.Success(OutputInfo(outputFile)))
            } else {
                emit(
                    EncodeProgress.Error(
                        EncodeError.EncodingError(IOException("Failed to save the static sticker to file: ${outputFile.path}")),
                    ),
                )
            }
        } catch (e: Exception) {
            emit(EncodeProgress.Error(EncodeError.EncodingError(e)))
        }
    }.flowOn(Dispatchers.Default)

    private interface BitmapTransform {

        suspend fun transform(
            timestamp: Duration,
            input: Bitmap?,
            inputBitmapTransformMatrix: Matrix,
        ): Bitmap
    }

    private inner class OutputBitmapTransform(
        private val compositionSize: Size,
        private val maxWindowSize: Point,
        private val elementSources: List<ElementTransformSource>,
    ) : BitmapTransform {
        override suspend fun transform(
            timestamp: Duration,
            input: Bitmap?,
            inputBitmapTransformMatrix: Matrix,
        ): Bitmap {
            // Null input is allowed. A non-null input with a zero dimension throws
            // IllegalArgumentException, which invoke reports as an Error.
            if (input != null) {
                require(input.width > 0 && input.height > 0) {
                    "Either of the bitmap dimension is less than 0: [${input.width}, ${input.height}]"
                }
            }
            // ARGB_8888 keeps the areas not covered by the image transparent in the saved PNG.
            val outputBitmap = Bitmap.createBitmap(
                compositionSize.width,
                compositionSize.height,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(outputBitmap)

            input?.let {
                val scale = Size(input.width, input.height).computeScale(
                    targetSpace = compositionSize,
                    scaleType = ScaleType.Fit,
                )
                // Post-multiplication order applies the fit scale first and then the project's
                // media matrix. The media matrix therefore works in composition coordinates and
                // not in source-pixel coordinates.
                val matrix = Matrix().apply {
                    postScale(scale, scale)
                    postConcat(inputBitmapTransformMatrix)
                }

                canvas.drawBitmap(
                    input,
                    matrix,
                    Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
                )
            }

            // Drawn after the input image so the elements appear on top. With Duration.ZERO the
            // elements are drawn at time 0 ms.
            drawAllElements(
                canvas = canvas,
                elements = elementSources,
                timestamp = timestamp.inWholeMilliseconds,
                maskPaint = getPaint(),
            )

            // Resizes to the thumbnail size derived from maxWindowSize with FitCenter and
            // filtering, then recycles the composition-sized bitmap.
            return outputBitmap.scaleBitmap(
                targetSize = computeThumbnailSize(maxWindowSize),
                bitmapScaleType = BitmapScaleType.FitCenter,
                filter = true
            ).also { outputBitmap.recycle() }
        }
    }
}
