/*
 * Launches scrollToCategoryItem in the given scope so that non-suspending callers can start the
 * category scroll. The function returns at once, and the scroll runs afterward.
 */
package effectlist

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State
import filter.FilterTheme
import kotlinx.collections.immutable.PersistentList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun scrollToCategory(
    scope: CoroutineScope,
    categories: PersistentList<FilterTheme>,
    listState: LazyListState,
    itemWidth: Float,
    effectType: State<FilterTheme>
) {
    scope.launch {
        scrollToCategoryItem(categories, listState, itemWidth, effectType)
    }
}
