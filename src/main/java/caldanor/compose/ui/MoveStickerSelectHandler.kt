package caldanor.compose.ui

import androidx.compose.runtime.e2_2

import com.linecorp.caldanor.model.LanviLio

// Click handler that stores the tapped group as the current selection.
internal class MoveStickerSelectHandler(
  private val selectedState: e2_2<LanviLio?>
) : (LanviLio) -> Unit {
  override fun invoke(group: LanviLio) {
    // Each tap replaces the selection. Tapping the selected group again leaves it selected.
    setSelectedGroup(selectedState, group)
  }
}
