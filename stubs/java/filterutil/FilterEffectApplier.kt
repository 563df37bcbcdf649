// A stand-in for the helper of the app's OpenGL image-filter library (not in the tree) that sets a
// filter's strength, written from its caller, image/filter/view/GpuImageView.kt: it sets the one
// parameter each filter of image/filters and the LUT filter has.
package filterutil

import com.linecorp.caldanor.filter.core.FilterType
import gpu.GpuFilter
import gpu.LutFilter
import image.filters.BrightnessFilter
import image.filters.ContrastFilter
import image.filters.ExposureFilter
import image.filters.HighlightShadowFilter
import image.filters.SaturationFilter
import image.filters.SharpenFilter

object FilterEffectApplier {
    fun applyFilterValue(filter: GpuFilter, value: Float, filterType: FilterType) {
        when (filter) {
            is BrightnessFilter -> filter.brightness = value
            is ContrastFilter -> filter.contrast = value
            is ExposureFilter -> filter.exposure = value
            is SaturationFilter -> filter.sat = value
            is SharpenFilter -> filter.sharp = value
            is HighlightShadowFilter -> if (filterType == FilterType.AdjustmentType.Highlights) {
                filter.highlightsLevel = value
            } else {
                filter.shadowsLevel = value
            }
            is LutFilter -> filter.intensity = value
        }
    }
}
