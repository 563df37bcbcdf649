package selrolin

import android.graphics.Bitmap
import extension.isEven
import org.opencv.android.Utils
import org.opencv.core.Core
import org.opencv.core.Mat
import org.opencv.imgproc.Imgproc
import z20.a_2
import z20.b_2
import z20.c_2
import z20.d_2
import z20.e_2

interface MatConversions {
    fun Int.toScalarRgba(): d_2 =
        d_2(
            this@toScalarRgba.toDouble(),
        )

    fun d_2.createMat(size: e_2) = Mat(size, a_2.a, this)

    fun createBlankMat(value: Int, size: e_2) = value.toScalarRgba().createMat(size)

    /**
     * Rounds up so odd sizes keep their last row or column, e.g. 7 gives 4 and 8 gives 4.
     */
    fun halfSize(size: Int) =
        if (size.isEven()) {
            size / 2
        } else {
            (size / 2) + 1
        }

    /**
     * Resizes in place to halfSize of u() and j() and returns the same Mat, e.g. 101 by 50 becomes
     * 51 by 25.
     */
    fun Mat.downscale(): Mat {
        val cols = halfSize(u())
        val rows = halfSize(j())
        Imgproc.f(this, this, e_2(cols.toDouble(), rows.toDouble()), 0.0, 0.0, 0)
        return this
    }

    fun Bitmap.bitmapToMat() = Mat().also { Utils.bitmapToMat(this, it) }

    fun Mat.matToBitmap() =
        Bitmap
            .createBitmap(
                u(),
                j(),
                Bitmap.Config.ARGB_8888,
            ).also {
                Utils.matToBitmap(this, it)
            }

    /**
     * Works in place and returns the receiver, so the caller's Mat is changed.
     */
    fun Mat.convertColor(code: Int) =
        this.also {
            Imgproc.c(this, this, code)
        }

    /**
     * Extract contours using alpha channel
     */
    fun extractAlphaContours(sourceMat: Mat): c_2 =
        run {
            val rgbaChannels = ArrayList<Mat>(4)
            Core.split(sourceMat, rgbaChannels)
            // Index 3 assumes a four-channel source; fewer channels make this lookup throw.
            rgbaChannels[3]
        }.let {
            val alpha = it
            Mat().also { it1 ->
                Core.d(alpha, it1)
            }
        }.let {
            if (!it.h()) {
                Imgproc.b(b_2(it))
            } else {
                c_2()
            }
        }
}
