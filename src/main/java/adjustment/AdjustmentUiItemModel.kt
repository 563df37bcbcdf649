/*
 * Holds the four values that describe one adjustment item in the UI, with value equality over all
 * four fields, so two instances built from the same adjustment type and resource ids compare equal
 * and hash alike.
 */
package adjustment

import com.linecorp.caldanor.filter.core.FilterType.AdjustmentType

class AdjustmentUiItemModel(
    val adjustmentType: AdjustmentType,
    val displayNameResId: Int,
    val normalResId: Int,
    val selectedResId: Int
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdjustmentUiItemModel) return false

        if (adjustmentType != other.adjustmentType) return false
        if (displayNameResId != other.displayNameResId) return false
        if (normalResId != other.normalResId) return false
        if (selectedResId != other.selectedResId) return false

        return true
    }

    /**
     * Folds the four fields with the multiply-by-31 scheme in the same order that equals checks
     * them, so equal models get equal hashes.
     */
    override fun hashCode(): Int {
        var result = adjustmentType.hashCode()
        result = 31 * result + displayNameResId.hashCode()
        result = 31 * result + normalResId.hashCode()
        result = 31 * result + selectedResId.hashCode()
        return result
    }

    override fun toString(): String {
        return "AdjustmentUiItemModel(adjustmentType=$adjustmentType, displayNameResId=$displayNameResId" +
                ", normalResId=$normalResId, selectedResId=$selectedResId)"
    }
}
