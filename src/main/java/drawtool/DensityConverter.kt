/*
 * Converts between pixels and density-independent pixels using the display's density.
 */
package drawtool

import android.util.DisplayMetrics
import android.util.TypedValue
import brush.touch.UnitConverter

/**
 * Unit conversion based on [DisplayMetrics].
 */
class DensityConverter(private val displayMetrics: DisplayMetrics) : UnitConverter {
    /**
     * Divides by the pixel size of one dp; for example, 30 px at density 3 gives 10 dp.
     */
    override fun toDp(px: Float) = px / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, displayMetrics)
    override fun toPx(dp: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics)
}
