/*
 * Sends the adjustment type's value, read anew on each access, under "adjustment_type".
 */
package analytics2

import app.editor2.FilterType2 as AdjustmentType

class AdjustmentTypeParam(private val adjustmentType: AdjustmentType) : EventParam {
    override val key: String = "adjustment_type"
    override val value: String get() = adjustmentType.value
}
