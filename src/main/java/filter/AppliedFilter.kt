/*
 * Holds a GpuFilter and a Filter together as one data-class value.
 */
package filter

import com.linecorp.caldanor.filter.core.Filter
import gpu.GpuFilter

data class AppliedFilter(
    val nortaRex: GpuFilter,
    val filter: Filter,
)
