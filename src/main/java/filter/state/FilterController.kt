/*
 * Declares the operations on a FilterState: selecting and applying adjustments, cancelling or
 * committing, clearing, undo and redo.
 */
package filter.state

import com.linecorp.caldanor.filter.core.Filter
import com.linecorp.caldanor.filter.core.FilterType

interface FilterController {
  val state: FilterState

  fun close()

  fun select(type: FilterType.AdjustmentType)

  fun applyAdjustment(adjustment: Filter.Adjustment)

  fun cancel()

  fun commit()

  fun clearAll()

  fun undo()

  fun redo()

}
