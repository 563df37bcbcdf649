/*
 * Builds a sticker bitmap by drawing a user's image into a canvas of the sticker size, placed so
 * that a detected face lands in the frame's object area, then clipping it with a mask and drawing
 * the frame on top. invoke wraps createStickerBitmap, which runs on ioDispatcher and checks the
 * sticker size, object position and frame size. It maps the object position into sticker pixels
 * with fitFrameRect, decodes the image within MAX_CANVAS_SIZE, and chooses a placement matrix.
 * That matrix comes from the caller if one is given, otherwise from face detection through
 * computeTransformMatrix and createFaceFrameMatrix, otherwise from the centering fill in
 * computeFitMatrix.
 */
package obdenex

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.net.Uri
import android.util.Size
import androidx.core.graphics.createBitmap
import androidx.core.graphics.toRectF
import app.obdenex.overlay.fitFrameRect
import app.obdenex.overlay.getSourceSize
import app.obdenex.overlay.toBitmap
import app.obdenex.overlay.toSource
import app.extension.BitmapScaleType
import app.extension.ScaleType
import app.extension.computeScale
import app.extension.decodeScaledBitmap
import app.imageutil.FaceProcessor
import com.linecorp.caldanor.model.ObdeNexToolBarItem
import com.linecorp.caldanor.model.DetectedObject
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import logging.CompositeLogger
import logging.LogTag

/**
 * The context is used for the content resolver, for frame and mask loading, and for the face
 * processor; ioDispatcher runs decoding, detection and drawing.
 */
class GenerateBitmapWithObdeNexUseCase(
    private val context: Context,
    private val ioDispatcher: CoroutineDispatcher
) {
    /**
     * transformMatrix maps decoded-image pixels into sticker pixels and can be passed back as
     * imageTransformMatrix to skip detection; originalImageSize is the decoded bitmap's size,
     * which the MAX_CANVAS_SIZE cap can make smaller than the file.
     */
    data class StickerBitmapResult(
        val bitmap: Bitmap,
        val transformMatrix: Matrix,
        val originalImageSize: Size
    )

    companion object {
        private val MAX_CANVAS_SIZE = Size(3000, 3000)
        private fun createPaint(): Paint {
            return Paint().apply {
                // DST_IN keeps destination pixels only where the drawn source is opaque, scaling
                // their alpha by the source alpha, so drawing the mask over the image cuts the
                // image to the mask's shape.
                xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
            }
        }
    }

    /**
     * Built once on first use and reused by every later masking draw.
     */
    private val lazyPaint: Paint by lazy { createPaint() }

    /**
     * Any null from createStickerBitmap becomes a failure carrying only the frame and URI; the
     * specific reason is logged, not returned. Exceptions that createStickerBitmap does not catch
     * propagate instead of becoming a failure.
     */
    suspend operator fun invoke(
        imageUri: Uri,
        obdeNexToolBarItem: ObdeNexToolBarItem,
        stickerSize: Size,
        imageTransformMatrix: Matrix? = null,
    ): Result<StickerBitmapResult> {
        val stickerBitmapResult = createStickerBitmap(imageUri, obdeNexToolBarItem, stickerSize, imageTransformMatrix)
            ?: return Result.failure(
                IllegalStateException(
                    "Failed to generate bitmap with deco frame: ${obdeNexToolBarItem.frame} for imageUri: $imageUri"
                )
            )
        return Result.success(stickerBitmapResult)
    }

    private suspend fun createStickerBitmap(
        imageUri: Uri,
        obdeNexToolBarItem: ObdeNexToolBarItem,
        stickerSize: Size,
        imageTransformMatrix: Matrix?
    ): StickerBitmapResult? = withContext(ioDispatcher) {
        // A zero dimension is rejected here, before it can reach createBitmap, which does not
        // accept zero width or height.
        if (stickerSize.width == 0 || stickerSize.height == 0) {
            CompositeLogger.error(
                logTag = LogTag.FACE_DETECTION_ERROR,
                message = "The sticker size width or height is zero: $stickerSize"
            )
            return@withContext null
        }

        // Get the object position, which is the target area for the face.
        val objCoordinateRect = obdeNexToolBarItem.objectPosition
        if (objCoordinateRect == null) {
            CompositeLogger.error(
                logTag = LogTag.FACE_DETECTION_ERROR,
                message = "Deco frame ${obdeNexToolBarItem.frame} has no object position."
            )
            return@withContext null
        }

        // Map the target area (objCoordinateRect) into the sticker's coordinate space
        // using the frame's source size.
        val frameSourceSize = obdeNexToolBarItem.toSource()?.frame?.getSourceSize(context)
        // An unresolved source or frame also ends here, so later code may rely on a nonzero frame
        // source size.
        if (frameSourceSize == null || frameSourceSize.width == 0 || frameSourceSize.height == 0) {
            CompositeLogger.error(
                logTag = LogTag.FACE_DETECTION_ERROR,
                message = " failed to get frame bitmap size for ${obdeNexToolBarItem.frame}"
            )
            return@withContext null
        }
        // The result is the face target area in sticker pixels; an empty rect leaves nowhere to
        // fit the face, so generation stops.
        val frameRectInEditArea = fitFrameRect(
            stickerSize,
            objCoordinateRect.toRectF(),
            frameSourceSize
        )
        if (frameRectInEditArea.isEmpty) {
            CompositeLogger.error(
                logTag = LogTag.FACE_DETECTION_ERROR,
                message = "Frame rect in edit area has invalid dimensions: $frameRectInEditArea"
            )
            return@withContext null
        }

        // Load the user's image.
        val imageBitmap: Bitmap = try {
            // Only IOException is turned into a null result; other decode errors propagate to the
            // caller.
            imageUri.decodeScaledBitmap(context.contentResolver, MAX_CANVAS_SIZE)
        } catch (e: IOException) {
            CompositeLogger.error(
                e,
                LogTag.FACE_DETECTION_ERROR,
                "Failed to load bitmap from URI: $imageUri"
            )
            return@withContext null
        }

        // Use the given matrix, else fit the detected face to the frame rect,
        // else fall back to centering the image in the sticker.
        val fitMatrix =
            imageTransformMatrix
                ?: computeTransformMatrix(imageBitmap, frameRectInEditArea)
                ?: computeFitMatrix(
                    imageBitmap.width,
                    imageBitmap.height,
                    stickerSize.width,
                    stickerSize.height
                )

        // Create a canvas with the sticker's dimensions.
        val outBitmap = createBitmap(stickerSize.width, stickerSize.height, Bitmap.Config.ARGB_8888)

        // Draw order matters: the image is drawn first, the mask then clips it through DST_IN, and
        // the frame is drawn last with normal blending so it is not clipped.
        val canvas = Canvas(outBitmap)
        val drawPaint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)
        canvas.drawBitmap(imageBitmap, fitMatrix, drawPaint)

        // toSource is resolved again because the earlier call was only used for the frame size;
        // returning here discards the decoded image and the partly drawn canvas.
        val overlaySource = obdeNexToolBarItem.toSource()
        if (overlaySource == null) {
            CompositeLogger.error(
                logTag = LogTag.FACE_DETECTION_ERROR,
                message = "Failed to get overlay source for deco frame ${obdeNexToolBarItem.frame}"
            )
            return@withContext null
        }

        // The mask is scaled FitCenter to the sticker size and drawn at the origin; when it is
        // null the image stays unclipped.
        val mask = overlaySource.mask.toBitmap(context, stickerSize, BitmapScaleType.FitCenter)
        if (mask != null) {
            canvas.drawBitmap(mask, 0f, 0f, lazyPaint)
        }

        // The frame is drawn with the same filtering paint as the image, on top of the masked
        // result.
        val frame = overlaySource.frame?.toBitmap(context, stickerSize, BitmapScaleType.FitCenter)
        if (frame != null ) {
            canvas.drawBitmap(frame, 0f, 0f, drawPaint)
        }

        // The matrix returned is the one actually used, whichever of the three sources supplied
        // it.
        return@withContext StickerBitmapResult(
            bitmap = outBitmap,
            transformMatrix = fitMatrix,
            originalImageSize = Size(imageBitmap.width, imageBitmap.height)
        )
    }

    /**
     * Only the first face reported by detectFaces is used. CancellationException is rethrown so
     * coroutine cancellation is not swallowed by the generic catch; any other error is logged and
     * yields null, which sends the caller to the next fallback.
     */
    private suspend fun detectFaceInImage(bitmap: Bitmap): DetectedObject? = withContext(ioDispatcher) {
        return@withContext try {
            val faceProcessor = FaceProcessor.create(context, bitmap)
            faceProcessor.detectFaces(includeEntire = false).firstOrNull()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            CompositeLogger.error(
                e,
                LogTag.FACE_DETECTION_ERROR,
                "Failed to detect faces."
            )
            null
        }
    }

    /**
     * Centers the image in the sticker without face detection.
     * Scales to fill the sticker bounds, centers the result, and allows cropping if necessary.
     */
    private fun computeFitMatrix(
        bitmapWidth: Int,
        bitmapHeight: Int,
        outWidth: Int,
        outHeight: Int
    ): Matrix {
        val m = Matrix()
        val scale = Size(bitmapWidth, bitmapHeight).computeScale(
            targetSpace = Size(outWidth, outHeight),
            scaleType = ScaleType.Fill
        )
        m.postScale(scale, scale)
        val scaledWidth = bitmapWidth * scale
        val scaledHeight = bitmapHeight * scale
        // Offsets center the scaled image, and a negative offset crops the overflow: with scale
        // 0.5, a 2000x1000 image becomes 1000x500 in a 500x500 sticker, giving dx = -250 and dy =
        // 0.
        val dx = (outWidth - scaledWidth) / 2f
        val dy = (outHeight - scaledHeight) / 2f
        m.postTranslate(dx, dy)
        return m
    }

    private fun createFaceFrameMatrix(faceRect: RectF, frameRectInEditArea: RectF): Matrix {

        // Defensive check for zero or negative size
        if (faceRect.isEmpty) {
            // isEmpty is true for zero or negative width or height, so the fill-scale divisions
            // below never divide by zero.
            throw IllegalArgumentException("Face rect has invalid dimensions: $faceRect")
        }
        if (frameRectInEditArea.isEmpty) {
            throw IllegalArgumentException("Frame rect has invalid dimensions: $frameRectInEditArea")
        }

        // Calculate the transformation matrix that maps the face to the target frame
        val transformMatrix = Matrix()

        // Calculate the scale to fill the frame, using the larger of both scales
        val fillScale = maxOf(
            frameRectInEditArea.width() / faceRect.width(),
            frameRectInEditArea.height() / faceRect.height()
        )

        // Apply uniform scaling to avoid distortion
        transformMatrix.postScale(fillScale, fillScale)

        // Center the scaled face in the frame
        val scaledFaceCenterX = faceRect.centerX() * fillScale
        // postScale scales about the origin, so the face center moves by the same factor before
        // the translation aligns it.
        val scaledFaceCenterY = faceRect.centerY() * fillScale
        val targetCenterX = frameRectInEditArea.centerX()
        val targetCenterY = frameRectInEditArea.centerY()

        // Example: a face 100x200 centered at (150,300) and a frame 200x200 centered at (250,250)
        // give fillScale max(2,1) = 2. The scaled center is (300,600), so the translation is
        // (-50,-350). The face then spans x 150..350 exactly and overflows vertically from 50 to
        // 450.
        transformMatrix.postTranslate(
            targetCenterX - scaledFaceCenterX,
            targetCenterY - scaledFaceCenterY
        )
        return transformMatrix
    }
    private suspend fun computeTransformMatrix(imageBitmap: Bitmap,
                                               frameRectInEditArea: RectF
    ) : Matrix? {
        // The matrix treats the detection rectangle as image pixel coordinates; no face or an
        // empty rectangle returns null, so the caller centers the image with computeFitMatrix
        // instead.
        val faceBitmap = detectFaceInImage(imageBitmap)

        if (faceBitmap != null && !faceBitmap.rectangle.isEmpty){
            return createFaceFrameMatrix(faceBitmap.rectangle.toRectF(), frameRectInEditArea)
        }
        return null
    }
}
