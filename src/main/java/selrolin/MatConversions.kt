/*
 * Supplies OpenCV helpers mixed into implementers: filled single-channel Mats, halving, Bitmap and
 * Mat conversion, color conversion and the bounding box of nonzero alpha. downscale and
 * convertColor modify the receiver and return it, so chained calls keep working on one Mat.
 */
package selrolin

import android.graphics.Bitmap
import org.opencv.android.Utils
import org.opencv.core.Core
import org.opencv.core.Mat
import org.opencv.imgproc.Imgproc
import org.opencv.core.CvType
import org.opencv.core.MatOfPoint
import org.opencv.core.Rect
import org.opencv.core.Scalar
import org.opencv.core.Size

interface MatConversions {
    /**
     * Only the first channel is set; Scalar fills the rest with zero.
     */
    fun Int.toScalarRgba(): Scalar =
        Scalar(
            this@toScalarRgba.toDouble(),
        )

    fun Scalar.createMat(size: Size) = Mat(size, CvType.CV_8UC1, this)

    fun createBlankMat(value: Int, size: Size) = value.toScalarRgba().createMat(size)

    /**
     * Rounds up: 7 gives 4, and 8 also gives 4.
     */
    fun halfSize(size: Int) =
        if (size % 2 == 0) {
            size / 2
        } else {
            (size / 2) + 1
        }

    fun Mat.downscale(): Mat {
        val cols = halfSize(cols())
        val rows = halfSize(rows())
        // Interpolation flag 0 is nearest-neighbour.
        Imgproc.resize(this, this, Size(cols.toDouble(), rows.toDouble()), 0.0, 0.0, 0)
        return this
    }

    fun Bitmap.bitmapToMat() = Mat().also { Utils.bitmapToMat(this, it) }

    fun Mat.matToBitmap() =
        Bitmap
            .createBitmap(
                cols(),
                rows(),
                Bitmap.Config.ARGB_8888,
            ).also {
                Utils.matToBitmap(this, it)
            }

    fun Mat.convertColor(code: Int) =
        this.also {
            Imgproc.cvtColor(this, this, code)
        }

    /**
     * Extract contours using alpha channel
     */
    fun extractAlphaContours(sourceMat: Mat): Rect =
        run {
            val rgbaChannels = ArrayList<Mat>(4)
            Core.split(sourceMat, rgbaChannels)
            // Index 3 is the alpha channel, so the source needs four channels, such as the RGBA
            // that bitmapToMat produces.
            rgbaChannels[3]
        }.let { alpha ->
            Mat().also { nonZeroPoints ->
                Core.findNonZero(alpha, nonZeroPoints)
            }
        }.let {
            if (!it.empty()) {
                Imgproc.boundingRect(MatOfPoint(it))
            } else {
                // When no pixel has nonzero alpha, the result is an empty Rect at the origin.
                Rect()
            }
        }
}
