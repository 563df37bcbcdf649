/*
 * Launches scrollToEffectItem in the given scope so that non-suspending callers can position the
 * effect list. The function returns at once, and the scroll and the category update it makes
 * happen later.
 */
package effectlist

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import com.linecorp.caldanor.filter.core.FilterType
import filter.FilterTheme
import kotlinx.collections.immutable.PersistentList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun scrollToEffect(
    scope: CoroutineScope,
    effects: PersistentList<FilterType.EffectType>,
    effectType: FilterType.EffectType?,
    itemWidth: Float,
    itemSpacing: Float,
    contentPaddingLeft: Float,
    listState: LazyListState,
    selectedState: MutableState<FilterTheme?>
) {
    scope.launch {
        scrollToEffectItem(effects, effectType, itemWidth, itemSpacing, contentPaddingLeft, listState, selectedState)
    }
}
