/*
 * Converts editor Filter objects into stored filter data, the reverse of the mappers in
 * FilterMapperKt. Adjustments go through a fixed table of seven kinds, and effects are stored as
 * their id and name. The two list helpers split a mixed list by kind and keep the relative order.
 */
package app.sticker.mapper

import com.linecorp.caldanor.filter.core.Filter
import com.linecorp.caldanor.filter.core.FilterType
import filter.model.FilterData as FilterModel
import filter.model.FilterTypeData as FilterTypeDataModel

fun List<Filter>.toFilterModels(): List<FilterModel> {
    return map { it.toFilterModel() }
}

/**
 * The value is kept for both kinds, and map keeps the list order, so toFilters restores the same
 * sequence.
 */
fun Filter.toFilterModel(): FilterModel {
    return when (this) {
        is Filter.Adjustment -> FilterModel(
            value = value,
            filterType = this.adjustmentType.toAdjustmentModel()
        )
        is Filter.Effect -> FilterModel(
            value = value,
            filterType = this.effectType.toEffectModel()
        )
    }
}

/**
 * Only id and name are stored; styleCategory is not. On load, toEffectType finds the type again by
 * id in DefaultEffectTypes, so an effect saved from a RECENT copy comes back with the default
 * entry's category.
 */
private fun FilterType.EffectType.toEffectModel(): FilterTypeDataModel.EffectTypeData {
    return FilterTypeDataModel.EffectTypeData(
        id = this.id,
        name = this.name
    )
}

fun FilterType.AdjustmentType.toAdjustmentModel(): FilterTypeDataModel.AdjustmentTypeData {
    return when (this) {
        FilterType.AdjustmentType.Brightness -> FilterTypeDataModel.AdjustmentTypeData.Brightness
        FilterType.AdjustmentType.Contrast -> FilterTypeDataModel.AdjustmentTypeData.Contrast
        FilterType.AdjustmentType.Exposure -> FilterTypeDataModel.AdjustmentTypeData.Exposure
        FilterType.AdjustmentType.Highlights -> FilterTypeDataModel.AdjustmentTypeData.Highlights
        FilterType.AdjustmentType.Saturation -> FilterTypeDataModel.AdjustmentTypeData.Saturation
        FilterType.AdjustmentType.Shadows -> FilterTypeDataModel.AdjustmentTypeData.Shadows
        FilterType.AdjustmentType.Sharpen -> FilterTypeDataModel.AdjustmentTypeData.Sharpen
    }
}

/**
 * filterIsInstance keeps the original order; a list with no adjustments gives an empty list.
 */
fun List<Filter>.filterAdjustments(): List<Filter.Adjustment> {
    return this.filterIsInstance<Filter.Adjustment>()
}

fun List<Filter>.filterEffects(): List<Filter.Effect> {
    return this.filterIsInstance<Filter.Effect>()
}
