/*
 * Jumps the effect list, without animation, to the given effect and records that effect's style
 * category as selected.
 */
package effectlist

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import com.linecorp.caldanor.filter.core.FilterType
import filter.FilterTheme
import kotlinx.collections.immutable.PersistentList

internal suspend fun scrollToEffectItem(
    effects: PersistentList<FilterType.EffectType>,
    effectType: FilterType.EffectType?,
    itemWidth: Float,
    itemSpacing: Float,
    contentPaddingLeft: Float,
    listState: LazyListState,
    selectedState: MutableState<FilterTheme?>
) {
    val effectIndex = effects.indexOfFirst {
        it == effectType
    }

    // A null effectType, or one that is not in effects, gives -1. The function then returns
    // without scrolling or changing the selection.
    if (effectIndex !in effects.indices) {
        return
    }

    // Example: itemWidth 100, itemSpacing 20 and contentPaddingLeft 16 give 50 - 10 - 16 = 24. The
    // item is then scrolled to with offset -24.
    val scrollOffset = (itemWidth / 2) - (itemSpacing / 2) - contentPaddingLeft
    selectedState.updateSelectedCategory(effectType?.styleCategory)
    listState.scrollToItem(effectIndex, -scrollOffset.toInt())
}
