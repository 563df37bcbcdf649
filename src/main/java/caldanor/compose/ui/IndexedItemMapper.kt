package caldanor.compose.ui

import com.linecorp.caldanor.model.LanviLio

// Maps a list index to the value the selector gives for the item at that index.
class IndexedItemMapper(
  private val selector: (LanviLio) -> Any?,
  private val items: List<LanviLio>
) : (Int) -> Any? {
  /**
   * Throws IndexOutOfBoundsException when index is outside items. The row count comes from the
   * same list's size.
   */
  override fun invoke(index: Int): Any? = selector(items[index])
}
