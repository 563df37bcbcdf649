/*
 * Turns stored filter data into editor Filter objects, branching on whether the type data is an
 * adjustment or an effect. Adjustments map through a fixed table of seven kinds. Effects are
 * looked up by id among DefaultEffectTypes and fail with IllegalArgumentException when no entry
 * matches. The other helpers convert whole lists, keep only the adjustments, or rebuild an effect
 * with the recent category.
 */
package app.sticker.mapper

import com.linecorp.caldanor.filter.core.Filter
import com.linecorp.caldanor.filter.core.FilterType
import app.effect.DefaultEffectTypes
import filter.FilterTheme
import filter.model.FilterData as FilterModel
import filter.model.FilterTypeData as FilterTypeDataModel

fun List<FilterModel>.toFilters(): List<Filter> {
    return map { it.toFilter() }
}

fun FilterModel.toFilter(): Filter {
    return when (val filterType = filterType) {
        is FilterTypeDataModel.AdjustmentTypeData -> {
            Filter.Adjustment(
                adjustmentType = filterType.toAdjustmentType(),
                value = value,
            )
        }

        is FilterTypeDataModel.EffectTypeData -> {
            Filter.Effect(
                effectType = filterType.toEffectType(),
                value = value,
            )
        }
    }
}

private fun FilterTypeDataModel.EffectTypeData.toEffectType(): FilterType.EffectType {
    // Linear search where the first type with a matching id wins, so duplicate ids resolve to the
    // earlier entry; the stored name plays no part in the match.
    return DefaultEffectTypes.getEffectTypes().firstOrNull { it.id == id }
        ?: throw IllegalArgumentException("Unknown EffectType ID: $id")
}

/**
 * Returns null for adjustments. Effects in the recent category get a copied type with
 * styleCategory RECENT, and the value is kept.
 */
fun FilterModel.toRecentEffect(isInRecentCategory:Boolean): Filter.Effect? {
    // toFilter runs first, so an unknown effect id throws here whatever isInRecentCategory is; for
    // an adjustment, the safe cast gives null.
    val filter = toFilter() as? Filter.Effect
    return if (isInRecentCategory && filter != null) {
        Filter.Effect(
            effectType = filter.effectType.copy(
                styleCategory = FilterTheme.RECENT
            ),
            value = filter.value,
        )
    } else {
        // Reached for adjustments, which give null, and for effects outside the recent category,
        // which are returned unchanged.
        filter
    }
}

fun List<FilterModel>.toAdjustments(): List<Filter.Adjustment> {
    // Every model is converted before filtering, so an unknown effect id throws even though
    // effects are dropped from the result.
    return toFilters().filterIsInstance<Filter.Adjustment>()
}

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
