/*
 * Callback contract for filter and category picks and cancel, plus the currently applied filters.
 */
package filter

import com.linecorp.caldanor.filter.core.Filter

interface FilterListener {
    fun onFilterSelected(filter: Filter)
    fun onCategorySelected(category: FilterCategory)

    fun onCancel()

    val currentAppliedFilters: List<Filter>
}
