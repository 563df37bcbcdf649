/*
 * Brings the selected theme's cell into view in the category strip. It uses a relative animated
 * scroll when that cell is visible and an animated jump by index when it is not.
 */
package effectlist

import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State
import filter.FilterTheme
import kotlinx.collections.immutable.PersistentList

internal suspend fun scrollToCategoryItem(
    categories: PersistentList<FilterTheme>,
    listState: LazyListState,
    itemWidth: Float,
    effectType: State<FilterTheme>
) {
    // A theme that is not in categories gives -1, which falls back to index 0.
    val categoryIndex = categories.indexOf(effectType.value).takeIf { it in categories.indices }
        ?: 0

    val item = listState.layoutInfo.visibleItemsInfo.firstOrNull { it.index == categoryIndex }
    if (item != null) {
        // Example: offset 300 with itemWidth 100 gives 250, which is above 0, so the list animates
        // forward by 250.
        val scrollPos = item.offset - itemWidth / 2
        if (scrollPos > 0) {
            listState.animateScrollBy(scrollPos)
        } else if (item.offset < 0) {
            // Reached when scrollPos is 0 or less. A negative offset means the cell starts before
            // the viewport, so scrolling by it brings the cell's start to the edge.
            listState.animateScrollBy(item.offset.toFloat())
        }
    } else {
        listState.animateScrollToItem(categoryIndex)
    }
}
