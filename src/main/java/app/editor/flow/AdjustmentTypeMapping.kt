/*
 * Converts a filter-core adjustment type into its FilterType2 value, with one fixed case for each
 * type.
 */
package app.editor.flow

import app.editor2.FilterType2
import com.linecorp.caldanor.filter.core.FilterType.AdjustmentType

/**
 * An expression when without else must be exhaustive, so a new AdjustmentType subclass fails to
 * compile until it is mapped here.
 */
internal fun AdjustmentType.toEditorAdjustment(): FilterType2 = when (this) {
    is AdjustmentType.Brightness -> FilterType2.BRIGHTNESS
    is AdjustmentType.Contrast -> FilterType2.CONTRAST
    is AdjustmentType.Exposure -> FilterType2.EXPOSURE
    is AdjustmentType.Highlights -> FilterType2.HIGHLIGHT
    is AdjustmentType.Saturation -> FilterType2.SATURATION
    is AdjustmentType.Shadows -> FilterType2.SHADOW
    is AdjustmentType.Sharpen -> FilterType2.SHARPNESS
}
