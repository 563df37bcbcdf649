// A stand-in for ML Kit face detection, which is not served and whose face model no served package
// ships. Members that app/imageutil/FaceProcessor.kt calls only. Instead of a model, the detector
// finds skin-coloured pixels (red above 95, green above 40, blue above 20, red the largest channel
// and at least 15 above the smaller of the others) and reports their bounding box as the one face,
// when they cover at least 1% of the image; otherwise no face.
package com.google.mlkit.vision.face

import android.graphics.Rect
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage

class Face(val boundingBox: Rect)

class FaceDetectorOptions private constructor() {
    /** The modes are taken and ignored: the stand-in has one way of finding a face. */
    class Builder {
        fun setPerformanceMode(mode: Int) = this
        fun setLandmarkMode(mode: Int) = this
        fun setContourMode(mode: Int) = this
        fun setClassificationMode(mode: Int) = this
        fun build() = FaceDetectorOptions()
    }
}

class FaceDetector internal constructor() {
    fun process(image: InputImage): Task<List<Face>> = try {
        Tasks.forResult(detect(image))
    } catch (e: Exception) {
        Tasks.forException(e)
    }

    private fun detect(image: InputImage): List<Face> {
        val bitmap = image.bitmap
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        var left = width
        var top = height
        var right = -1
        var bottom = -1
        var count = 0
        for (y in 0 until height) {
            for (x in 0 until width) {
                val pixel = pixels[y * width + x]
                val r = pixel shr 16 and 0xFF
                val g = pixel shr 8 and 0xFF
                val b = pixel and 0xFF
                if (pixel ushr 24 > 0 && r > 95 && g > 40 && b > 20 && r > g && r > b && r - minOf(g, b) > 15) {
                    count++
                    if (x < left) left = x
                    if (x > right) right = x
                    if (y < top) top = y
                    if (y > bottom) bottom = y
                }
            }
        }
        return if (count * 100 >= width * height && count > 0) listOf(Face(Rect(left, top, right + 1, bottom + 1))) else emptyList()
    }
}

object FaceDetection {
    @JvmStatic
    fun getClient(options: FaceDetectorOptions): FaceDetector = FaceDetector()
}
