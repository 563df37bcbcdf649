/*
 * Defines the two brush modes. Each carries a gray paint color that is written into the mask and a
 * hint color for showing it, both precomputed as OpenCV RGBA Scalars.
 */
package selrolin

import android.graphics.Color
import org.opencv.core.Scalar

enum class EraserMode(paintGrayInt: Int, hintColorString: String) {
    Erase(131, "#DC4F6F"),
    Restore(0xFE, "#33C659"),
    ;

    /**
     * Opaque gray: Erase's 131 gives argb(255,131,131,131), which toScalarRgba turns into
     * Scalar(131,131,131,255).
     */
    private val paintColorInt = Color.argb(255, paintGrayInt, paintGrayInt, paintGrayInt)

    private val paintColorAsScalarRGBA = paintColorInt.toScalarRgba()

    /**
     * For visualizing the mask
     */
    private val hintColorAsScalarRGBA = hintColorString.parseScalarRgba()

    private fun Int.toScalarRgba() = Scalar(
        Color.red(this).toDouble(),
        Color.green(this).toDouble(),
        Color.blue(this).toDouble(),
        Color.alpha(this).toDouble(),
    )

    private fun String.parseScalarRgba() = Color.parseColor(this).toScalarRgba()

    fun getHintColorScalar() = hintColorAsScalarRGBA

    fun getPaintColorScalar() = paintColorAsScalarRGBA

    fun getPaintColorInt() = paintColorInt
}
