package compose.extension

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection

/**
 * A flow row's arrangement of equal cells: a full row spreads its cells from edge to edge, at least
 * [spacing] apart; a shorter last row keeps the columns of the full rows from the start. When every
 * cell ([itemCount]) fits in one row, [singleRowArrangement] places them.
 */
class SpaceBetweenWithLastRowStart(
    override val spacing: Dp,
    private val itemCount: () -> Int,
    private val singleRowArrangement: Arrangement.Horizontal,
) : Arrangement.Horizontal {
    override fun Density.arrange(totalSize: Int, sizes: IntArray, layoutDirection: LayoutDirection, outPositions: IntArray) {
        if (sizes.isEmpty()) return
        val cell = sizes.max()
        val gap = spacing.roundToPx()
        val perRow = ((totalSize + gap) / (cell + gap)).coerceAtLeast(1)
        if (sizes.size < perRow && sizes.size == itemCount()) {
            with(singleRowArrangement) { arrange(totalSize, sizes, layoutDirection, outPositions) }
            return
        }
        val step = if (perRow > 1) cell + (totalSize - perRow * cell) / (perRow - 1) else 0
        sizes.indices.forEach { i ->
            val x = i * step
            outPositions[i] = if (layoutDirection == LayoutDirection.Ltr) x else totalSize - x - sizes[i]
        }
    }
}
