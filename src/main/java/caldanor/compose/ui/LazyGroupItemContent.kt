/*
 * Renders one row of the destination group list. It takes the group at the given index and reuses
 * one select handler per slot. The row is marked selected when it equals the group held in
 * selectedState, the same state the handler writes on a tap.
 */
package caldanor.compose.ui

import androidx.compose.runtime.e2_2
import androidx.compose.runtime.m_2
import androidx.compose.runtime.w_2

import com.linecorp.caldanor.model.LanviLio

// Item content that renders one sticker group of the destination list.
class LazyGroupItemContent(
  private val groups: List<LanviLio>,
  private val selectedState: e2_2<LanviLio?>
) : (v1.g_2, Int, m_2, Int) -> Unit {
  override fun invoke(
    item: v1.g_2,
    index: Int,
    composer: m_2,
    changed: Int
  ) {
    var stableChanged =
      if ((changed and 6) == 0) (if (composer.U(item)) 4 else 2) or changed else changed
    if ((changed and 0x30) == 0) {
      stableChanged = stableChanged or (if (composer.c(index)) 32 else 16)
    }

    if (composer.n((stableChanged and 0x93) != 0x92, stableChanged and 1)) {
      if (w_2.P()) {
        w_2.Y(
          802480018,
          stableChanged,
          -1,
          "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
        )
      }

      // The index must be below groups.size, or this lookup throws.
      val group = groups[index]
      composer.V(-510488074)

      // The handler is built only while composer.A() returns the m_2.a.a() sentinel, then stored
      // with composer.r and reused, so every tap writes to the same selectedState.
      val object0 = composer.A()
      val handler =
        if (object0 == m_2.a.a()) {
          MoveStickerSelectHandler(selectedState).also { groupId ->
            composer.r(groupId)
          }
        } else {
          object0
        }

      @Suppress("UNCHECKED_CAST")
      val selectHandler = handler as (LanviLio) -> Unit

      // Uses LanviLio equality. With no selection, group is compared with null and no row is
      // marked.
      val isSelected = group == getSelectedGroup(selectedState)
      showSelectableLanviLioItem(group, selectHandler, isSelected, composer, 48)
      composer.N()

      if (w_2.P()) {
        w_2.X()
      }
    } else {
      composer.I()
    }
  }
}
