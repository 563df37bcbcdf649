/*
 * Holds a fixed, read-only catalogue of seven image adjustments. Each entry pairs a
 * FilterType.AdjustmentType with one drawable and string resources for its accessibility labels.
 * The list is built once, on first access to the object, and its order (Brightness first,
 * Saturation last) is the order callers iterate.
 */
package filter.state

import adjustment.AdjustmentUiItemModel
import adjustment.ui.R
import com.linecorp.caldanor.filter.core.FilterType
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList

/**
 * Inside this object the private factory takes precedence in call resolution over the imported
 * class of the same name. The entries below therefore go through it and its named parameters,
 * while the list's element type still refers to the imported class.
 */
object AdjustmentRegistry {
  /** An item named by its lower end's label, with one icon for both of its states. */
  private fun AdjustmentUiItemModel(type: FilterType.AdjustmentType, icon: Int, minValueAccessibilityLabel: Int, maxValueAccessibilityLabel: Int) =
    adjustment.AdjustmentUiItemModel(type, minValueAccessibilityLabel, icon, icon)

  /**
   * The array is converted with toImmutableList, so callers cannot modify the exposed list. Adding
   * an adjustment means adding an entry here, and its position sets its index in the list.
   */
  val adjustments: ImmutableList<AdjustmentUiItemModel> = arrayOf(
    AdjustmentUiItemModel(
      type = FilterType.AdjustmentType.Brightness,
      icon = R.drawable.ic_adjustment_brightness,
      minValueAccessibilityLabel = R.string.adjustment_brightness_min,
      maxValueAccessibilityLabel = R.string.adjustment_brightness_max
    ),
    AdjustmentUiItemModel(
      type = FilterType.AdjustmentType.Contrast,
      icon = R.drawable.ic_adjustment_contrast,
      minValueAccessibilityLabel = R.string.adjustment_contrast_min,
      maxValueAccessibilityLabel = R.string.adjustment_contrast_max
    ),
    AdjustmentUiItemModel(
      type = FilterType.AdjustmentType.Exposure,
      icon = R.drawable.ic_adjustment_exposure,
      minValueAccessibilityLabel = R.string.adjustment_exposure_min,
      maxValueAccessibilityLabel = R.string.adjustment_exposure_max
    ),
    AdjustmentUiItemModel(
      type = FilterType.AdjustmentType.Sharpen,
      icon = R.drawable.ic_adjustment_sharpen,
      minValueAccessibilityLabel = R.string.adjustment_sharpen_min,
      maxValueAccessibilityLabel = R.string.adjustment_sharpen_max
    ),
    AdjustmentUiItemModel(
      type = FilterType.AdjustmentType.Highlights,
      icon = R.drawable.ic_adjustment_highlights,
      minValueAccessibilityLabel = R.string.adjustment_highlights_min,
      maxValueAccessibilityLabel = R.string.adjustment_highlights_max
    ),
    AdjustmentUiItemModel(
      type = FilterType.AdjustmentType.Shadows,
      icon = R.drawable.ic_adjustment_shadows,
      minValueAccessibilityLabel = R.string.adjustment_shadows_min,
      maxValueAccessibilityLabel = R.string.adjustment_shadows_max
    ),
    AdjustmentUiItemModel(
      type = FilterType.AdjustmentType.Saturation,
      icon = R.drawable.ic_adjustment_saturation,
      minValueAccessibilityLabel = R.string.adjustment_saturation_min,
      maxValueAccessibilityLabel = R.string.adjustment_saturation_max
    )
  ).toImmutableList()
}
