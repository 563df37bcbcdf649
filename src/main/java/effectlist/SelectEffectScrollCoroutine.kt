/*
 * Marks the category as selected, then animates the effect list to the index that categoryIndex
 * gives for that category. The scroll offset is 0, which aligns that item with the start.
 */
package effectlist

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import app.filter.EffectCategoryIndex
import filter.FilterTheme

internal suspend fun selectEffectScroll(
    category: FilterTheme,
    listState: LazyListState,
    categoryIndex: EffectCategoryIndex,
    selectedState: MutableState<FilterTheme?>
) {
    selectedState.updateSelectedCategory(category)
    listState.animateScrollToItem(
        index = categoryIndex.indexOfCategory(category),
        scrollOffset = 0
    )
}
