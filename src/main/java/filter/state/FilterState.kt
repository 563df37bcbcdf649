/*
 * Keeps adjustment-editing state in Compose snapshot state, so composables reading the applied
 * list, selected type or undo/redo flags recompose when these change.
 */
package filter.state

import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import app.adjustment.EditOperation
import com.linecorp.caldanor.filter.core.Filter
import com.linecorp.caldanor.filter.core.FilterType
import filter.model.FilterData

class FilterState(
  val appliedAdjustments: SnapshotStateList<Filter.Adjustment> = SnapshotStateList()
) {
  private val selectedTypeState = mutableStateOf<FilterType.AdjustmentType?>(null)

  var selectedType: FilterType.AdjustmentType?
    get() = selectedTypeState.value
    set(value) { selectedTypeState.value = value }

  // A zero value removes the adjustment of that type; otherwise it replaces it or is appended.
  fun applyAdjustment(adjustment: Filter.Adjustment) {
    if (adjustment.value == 0F) {
      appliedAdjustments.removeIf { it.adjustmentType == adjustment.adjustmentType }
      return
    }
    // Updating through this method keeps at most one entry per type, in first-applied order. For
    // example, with Brightness 0.3 and Contrast 0.5 applied, Contrast 0.8 replaces index 1 in
    // place, and a later Brightness 0 leaves only Contrast.
    val index = appliedAdjustments.indexOfFirst { it.adjustmentType == adjustment.adjustmentType }
    if (index != -1) {
      appliedAdjustments[index] = adjustment
    } else {
      appliedAdjustments.add(adjustment)
    }
  }

  fun clear() {
    appliedAdjustments.clear()
    selectedType = null
  }

  /**
   * Unlike selectedType, currentType and items are plain properties, so writing them triggers no
   * recomposition.
   */
  var currentType: FilterType.AdjustmentType? = null

  var items: List<FilterData> = emptyList()

  val undoHistory: MutableList<EditOperation.AdjustmentHistory> = mutableStateListOf()
  val redoHistory: MutableList<EditOperation.AdjustmentHistory> = mutableStateListOf()

  /**
   * These read the snapshot lists, so observers are notified only when a history's emptiness
   * flips, not on every push or pop.
   */
  private val undoAvailable = derivedStateOf { undoHistory.isNotEmpty() }
  private val redoAvailable = derivedStateOf { redoHistory.isNotEmpty() }

  val isUndoAvailable: Boolean
    get() = undoAvailable.value

  val isRedoAvailable: Boolean
    get() = redoAvailable.value
}
