/*
 * Pairs a float strength with a filter type, stored under the keys "value" and "filter_type", and
 * compares instances by content.
 */
package filter.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.linecorp.caldanor.editor.model.filter.FilterData")
class FilterData(
    @SerialName("value")
    val value: Float,
    @SerialName("filter_type")
    val filterType: FilterTypeData
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FilterData) return false
        // compareTo treats NaN as equal to NaN and 0.0 as unequal to -0.0, which agrees with
        // Float.hashCode.
        return value.compareTo(other.value) == 0 && filterType == other.filterType

    }

    override fun hashCode(): Int {
        return 31 * value.hashCode() + filterType.hashCode()
    }

    override fun toString(): String {
        return "FilterData(value=$value, filterType=$filterType)"
    }
}
