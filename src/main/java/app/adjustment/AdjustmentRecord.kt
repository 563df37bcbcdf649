/*
 * Pairs a list of filter data with an optionally selected adjustment type.
 */
package app.adjustment

import filter.model.FilterData
import filter.model.FilterTypeData

data class AdjustmentRecord(
    val adjustments: List<FilterData>,
    val selectedAdjustmentType: FilterTypeData.AdjustmentTypeData?,
)
