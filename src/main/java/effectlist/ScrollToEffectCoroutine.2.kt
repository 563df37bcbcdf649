/*
 * Scrolls a list laid out by category, moving to the selected effect's category with start padding
 * topPaddingPx and end padding 0f.
 */
package effectlist

import androidx.compose.foundation.lazy.LazyListState
import com.linecorp.caldanor.filter.core.FilterType
import filter.FilterTheme
import m10.c_2

suspend fun scrollToEffectCoroutine(
    styleCategoryOrder: c_2<FilterTheme>,
    selectedEffect: FilterType.EffectType?,
    styleCategoryFirstEffectIndexMap: LazyListState,
    topPaddingPx: Float
) {
    val targetItemIndex =
        styleCategoryOrder.indexOfFirst { it == selectedEffect?.styleCategory }

    // A null effect or category gives -1 unless the order contains null, and then nothing scrolls.
    // The +1 turns category position 2 into item 3.
    if (targetItemIndex != -1) {
        styleCategoryFirstEffectIndexMap.scrollToEffect(
            targetItemIndex + 1,
            PaddingsPx(
                topPaddingPx,
                0f
            )
        )
    }
}
