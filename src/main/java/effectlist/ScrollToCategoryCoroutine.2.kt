/*
 * Scrolls the selected effect's category list to that effect's place within its category. It looks
 * up the LazyListState for the effect's styleCategory, finds the effect's index among the
 * same-category effects in allEffectTypes order, and scrolls with topPaddingPx on both sides.
 */
package effectlist

import androidx.compose.foundation.lazy.LazyListState
import com.linecorp.caldanor.filter.core.FilterType
import filter.FilterTheme
import m10.c_2

suspend fun scrollToCategoryCoroutine(
    selectedEffect: FilterType.EffectType?,
    allEffectTypes: c_2<FilterType.EffectType>,
    headersStateMap: Map<FilterTheme, LazyListState>,
    topPaddingPx: Float
) {
    if (selectedEffect == null) {
        return
    }
    // Returns without scrolling when the effect has no category or when no state is registered for
    // that category.
    val theme = selectedEffect.styleCategory ?: return
    val headerState = headersStateMap[theme] ?: return
    // For example, categories [X, Y, X] with the second X selected give index 1.
    val headerItemIndex =
        allEffectTypes.filter { it.styleCategory == theme }
            .indexOfFirst { it == selectedEffect }
    if (headerItemIndex == -1) {
        return
    }
    headerState.scrollToEffect(
        headerItemIndex,
        PaddingsPx(topPaddingPx, topPaddingPx)
    )
}
