/*
 * Holds one filter's data together with the name of its category.
 */
package app.adjustment

import filter.model.FilterData

data class FilterRecord(
    val filterData: FilterData,
    val categoryName: String,
)
