package app.sticker.mapper

import com.linecorp.caldanor.filter.core.Filter
import com.linecorp.caldanor.filter.core.FilterType
import app.effect.DefaultEffectTypes
import filter.FilterTheme
import filtersetting.FilterModel
import filtersetting.FilterTypeDataModel

fun List<FilterModel>.toFilters(): List<Filter> {
    return map { it.toFilter() }
}

fun FilterModel.toFilter(): Filter {
    return when (val filterType = filterType) {
        is FilterTypeDataModel.AdjustmentTypeData -> {
            Filter.Adjustment(
                adjustmentType = filterType.toAdjustmentType(),
                value2 = value2,
            )
        }

        is FilterTypeDataModel.EffectTypeData -> {
            Filter.Effect(
                effectType = filterType.toEffectType(),
                value2 = value2,
            )
        }
    }
}

/**
 * The id is looked up only in DefaultEffectTypes. An id missing from that list throws, which
 * aborts the whole toFilters call.
 */
private fun FilterTypeDataModel.EffectTypeData.toEffectType(): FilterType.EffectType {
    return DefaultEffectTypes.effectTypes.firstOrNull { it.id == id }
        ?: throw IllegalArgumentException("Unknown EffectType ID: $id")
}

/**
 * Returns null for adjustments. Effects in the recent category get a copied type with
 * styleCategory RECENT, and value2 is kept.
 */
fun FilterModel.toRecentEffect(isInRecentCategory:Boolean): Filter.Effect? {
    val filter = toFilter() as? Filter.Effect
    return if (isInRecentCategory && filter != null) {
        Filter.Effect(
            effectType = filter.effectType.copy(
                styleCategory = FilterTheme.RECENT
            ),
            value2 = filter.value2,
        )
    } else {
        filter
    }
}

/**
 * Every model is converted first, so an unknown effect id still throws even though effects are
 * dropped here.
 */
fun List<FilterModel>.toAdjustments(): List<Filter.Adjustment> {
    return toFilters().filterIsInstance<Filter.Adjustment>()
}

/**
 * This must mirror toAdjustmentModel. Both whens are exhaustive, so a new adjustment type needs a
 * case in each.
 */
fun FilterTypeDataModel.AdjustmentTypeData.toAdjustmentType(): FilterType.AdjustmentType {
    return when (this) {
        FilterTypeDataModel.AdjustmentTypeData.Brightness -> FilterType.AdjustmentType.Brightness
        FilterTypeDataModel.AdjustmentTypeData.Contrast -> FilterType.AdjustmentType.Contrast
        FilterTypeDataModel.AdjustmentTypeData.Exposure -> FilterType.AdjustmentType.Exposure
        FilterTypeDataModel.AdjustmentTypeData.Highlights -> FilterType.AdjustmentType.Highlights
        FilterTypeDataModel.AdjustmentTypeData.Saturation -> FilterType.AdjustmentType.Saturation
        FilterTypeDataModel.AdjustmentTypeData.Shadows -> FilterType.AdjustmentType.Shadows
        FilterTypeDataModel.AdjustmentTypeData.Sharpen -> FilterType.AdjustmentType.Sharpen
    }
}
