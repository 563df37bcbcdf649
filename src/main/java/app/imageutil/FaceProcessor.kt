/*
 * Finds faces in one bitmap with ML Kit and returns them as DetectedObject entries, each holding
 * its rectangle and a thumbnail, optionally followed by an entry for the whole image. detectFaces
 * switches to the IO dispatcher and awaits detectBoundingBoxes, which turns the detector's success
 * and failure callbacks into a suspend call. Each box is then cut out and scaled by cropAndScale.
 * Every processor made through create shares one lazily built detector client, and each processor
 * is bound to a single bitmap.
 */
package app.imageutil

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.media.ThumbnailUtils
import android.util.Size
import app.R
import app.extension.coerceRect
import app.extension.getDimensionPixels
import app.lifecycle.SchedulerProvider
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions
import com.linecorp.caldanor.model.DetectedObject
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import logging.Logger2 as Logger

class FaceProcessor(
    private val context: Context,
    private val targetBitmap: Bitmap,
    private val faceDetector: FaceDetector,
) {
    /**
     * Faces come largest first and are cut to maxFaces. The whole-image entry is appended last
     * whenever a face is found or includeEntire is true, so includeEntire=false drops it only when
     * no face was detected.
     */
    suspend fun detectFaces(
        size: Size = Size(
            context.getDimensionPixels(R.dimen.thumbnail_width),
            context.getDimensionPixels(R.dimen.thumbnail_height),
        ),
        includeEntire: Boolean = true,
        maxFaces: Int = Int.MAX_VALUE,
    ): List<DetectedObject> {
        return withContext(SchedulerProvider.instance.io()) {
            // A bitmap under 32 pixels on either side skips detection entirely.
            val faces: List<DetectedObject> =
                if (targetBitmap.width < 32 || targetBitmap.height < 32) {
                    emptyList()
                } else {
                    detectBoundingBoxes().take(maxFaces)
                        .map { boundingBox ->
                            DetectedObject.Face(
                                rectangle = boundingBox,
                                thumbnail = cropAndScale(
                                    boundingBox = boundingBox,
                                    thumbnailWidth = size.width,
                                    thumbnailHeight = size.height,
                                )
                            )
                        }
                }

            if (faces.isEmpty() && !includeEntire) {
                faces
            } else {
                faces + DetectedObject.Entire(
                    Rect(0, 0, targetBitmap.width, targetBitmap.height),
                    ThumbnailUtils.extractThumbnail(targetBitmap, size.width, size.height),
                )
            }
        }
    }

    private suspend fun detectBoundingBoxes(): List<Rect> {
        val inputImage = InputImage.fromBitmap(targetBitmap, 0)
        // Resuming the continuation from the listeners turns the detector's result into this
        // function's return value or thrown exception.
        return suspendCancellableCoroutine { cont ->
            faceDetector.process(inputImage)
                .addOnSuccessListener { faces: List<Face> ->
                    cont.resumeWith(
                        Result.success(
                            faces.map { it.boundingBox.coerceRect(0, 0, targetBitmap.width, targetBitmap.height) }
                                .filter { with(it) { width() > 0 && height() > 0 } }
                                .sortedWith(AreaComparator())
                                .also {
                                    // Logs every raw box from the detector, including boxes the
                                    // filter above has dropped.
                                    faces.forEachIndexed { index, face ->
                                        Logger.debug("FaceProcessor#detectInBitmap: " +
                                                "no[$index], boundingBox[${face.boundingBox}]")
                                    }
                                }
                        )
                    )
                }
                .addOnFailureListener { exception ->
                    cont.resumeWith(Result.failure(exception))
                    Logger.error(exception, "FaceProcessor#detectInBitmap: failure")
                }
        }
    }

    /**
     * Boxes come from detectBoundingBoxes, which passes them through coerceRect with the bitmap's
     * bounds and drops empty ones, because createBitmap needs a non-empty region inside the
     * bitmap; extractThumbnail then scales and center-crops the region to the requested size.
     */
    private fun cropAndScale(boundingBox: Rect, thumbnailWidth: Int, thumbnailHeight: Int): Bitmap {
        val cropped = Bitmap.createBitmap(
            targetBitmap, boundingBox.left, boundingBox.top, boundingBox.width(), boundingBox.height())
        return ThumbnailUtils.extractThumbnail(cropped, thumbnailWidth, thumbnailHeight)
    }

    companion object {
        /**
         * Builds a processor for this one bitmap, using a detector client shared by all processors.
         */
        fun create(context: Context, targetBitmap: Bitmap): FaceProcessor {
            return FaceProcessor(context, targetBitmap, sharedFaceDetector)
        }

        /**
         * The client is built on first access and then reused by every processor that create
         * returns.
         */
        private val sharedFaceDetector: FaceDetector by lazy {
            FaceDetection.getClient(
                FaceDetectorOptions.Builder()
                    .setPerformanceMode(2)
                    .setLandmarkMode(1)
                    .setContourMode(1)
                    .setClassificationMode(1)
                    .build()
            )
        }
    }

    // Orders rectangles by area, largest first.
    private class AreaComparator : Comparator<Rect> {
        /**
         * Compares right to left so that larger areas sort first, e.g. a 100×50 box (5000) comes
         * before a 60×60 box (3600).
         */
        override fun compare(left: Rect, right: Rect): Int =
            (right.width() * right.height()).compareTo((left.width() * left.height()))
    }
}
