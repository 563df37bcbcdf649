// Stand-in for MediaPipe's interactive segmenter (MediaPipe is not served), written from its caller
// app/segmentation/MediaPipeObjectSegmenter.kt: it hands on to OpenCV's grab-cut (the served
// org.openpnp:opencv). The user's strokes are drawn into the grab-cut mask as sure foreground,
// the rest of the picture starts as probable background, and the grab-cut's result is the mask.
package com.google.mediapipe.tasks.vision.interactivesegmenter

import android.content.Context
import com.google.mediapipe.framework.image.BitmapExtractor
import com.google.mediapipe.framework.image.MPImage
import com.google.mediapipe.tasks.components.containers.NormalizedKeypoint
import com.google.mediapipe.tasks.core.BaseOptions
import java.nio.ByteBuffer
import kotlin.math.max
import org.opencv.android.OpenCVLoader
import org.opencv.android.Utils
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.Point
import org.opencv.core.Rect
import org.opencv.core.Scalar
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc

class InteractiveSegmenter private constructor() : AutoCloseable {
    /** The picture as 8-bit RGB, at most [WORKING_SIDE] pixels a side, and its full size. */
    private var image: Mat? = null
    private var fullSize = Size()

    fun setImage(image: MPImage) {
        close()
        val rgba = Mat()
        Utils.bitmapToMat(BitmapExtractor.extract(image), rgba)
        val scale = minOf(1.0, WORKING_SIDE / max(image.width, image.height).toDouble())
        val small = Mat()
        Imgproc.resize(rgba, small, Size(image.width * scale, image.height * scale).roundUp(), 0.0, 0.0, Imgproc.INTER_AREA)
        this.image = Mat().also { Imgproc.cvtColor(small, it, Imgproc.COLOR_RGBA2RGB) }
        fullSize = Size(image.width.toDouble(), image.height.toDouble())
        rgba.release()
        small.release()
    }

    /** The object under [regions]: a confidence mask of the picture's size, one float a pixel. */
    fun segment(regions: List<RegionOfInterest>): MPImage {
        val image = checkNotNull(image) { "No image is set" }
        val mask = Mat(image.size(), CvType.CV_8UC1, Scalar(Imgproc.GC_PR_BGD.toDouble()))
        val radius = max(2, minOf(image.cols(), image.rows()) / 60)
        val seed = Scalar(Imgproc.GC_FGD.toDouble())
        regions.forEach { region ->
            val points = region.keypoints.map { Point(it.x * (image.cols() - 1.0), it.y * (image.rows() - 1.0)) }
            if (region.scribble) points.zipWithNext { a, b -> Imgproc.line(mask, a, b, seed, radius * 2) }
            points.forEach { Imgproc.circle(mask, it, radius, seed, -1) }
        }
        Imgproc.grabCut(image, mask, Rect(), Mat(), Mat(), ITERATIONS, Imgproc.GC_INIT_WITH_MASK)
        // Sure and probable foreground (1 and 3, the odd labels) are the object.
        val labels = ByteArray(mask.cols() * mask.rows())
        mask.get(0, 0, labels)
        val confidence = Mat(mask.size(), CvType.CV_32FC1)
        confidence.put(0, 0, FloatArray(labels.size) { (labels[it].toInt() and 1).toFloat() })
        val full = Mat()
        Imgproc.resize(confidence, full, fullSize, 0.0, 0.0, Imgproc.INTER_LINEAR)
        val values = FloatArray(full.cols() * full.rows())
        full.get(0, 0, values)
        listOf(mask, confidence, full).forEach(Mat::release)
        val buffer = ByteBuffer.allocate(values.size * 4)
        buffer.asFloatBuffer().put(values)
        return MPImage(null, buffer, fullSize.width.toInt(), fullSize.height.toInt())
    }

    override fun close() {
        image?.release()
        image = null
    }

    private fun Size.roundUp() = Size(max(1.0, Math.round(width).toDouble()), max(1.0, Math.round(height).toDouble()))

    class InteractiveSegmenterOptions private constructor(val baseOptions: BaseOptions?) {
        class Builder {
            private var baseOptions: BaseOptions? = null

            fun setBaseOptions(options: BaseOptions): Builder = apply { baseOptions = options }

            fun build(): InteractiveSegmenterOptions = InteractiveSegmenterOptions(baseOptions)
        }

        companion object {
            @JvmStatic
            fun builder(): Builder = Builder()
        }
    }

    companion object {
        private const val WORKING_SIDE = 320.0
        private const val ITERATIONS = 3

        @JvmStatic
        fun createFromOptions(context: Context, options: InteractiveSegmenterOptions): InteractiveSegmenter {
            check(OpenCVLoader.initLocal()) { "OpenCV could not be loaded" }
            return InteractiveSegmenter()
        }
    }
}

/** Where the object is: points of the picture (in 0..1), a line through them when [scribble]. */
class RegionOfInterest private constructor(
    val type: Type,
    val keypoints: List<NormalizedKeypoint>,
    val scribble: Boolean,
) {
    enum class Type { POSITIVE }

    class Builder {
        private var type = Type.POSITIVE
        private var keypoints = emptyList<NormalizedKeypoint>()
        private var scribble = false

        fun setType(type: Type): Builder = apply { this.type = type }

        fun setKeypoints(keypoints: List<NormalizedKeypoint>): Builder = apply { this.keypoints = keypoints }

        fun setScribble(scribble: Boolean): Builder = apply { this.scribble = scribble }

        fun build(): RegionOfInterest = RegionOfInterest(type, keypoints, scribble)
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
