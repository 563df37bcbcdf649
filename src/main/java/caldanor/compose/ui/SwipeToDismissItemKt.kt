/*
 * Builds a Material DismissState whose confirm callback lets only one list item stay swiped to the
 * start at a time. All items share one MutableState that holds the open item's id.
 * confirmSwipeDismiss reads and writes that id on each change and vetoes the change by returning
 * false.
 */
package caldanor.compose.ui

import androidx.compose.material.DismissState
import androidx.compose.material.DismissValue
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.runtime.MutableState

@OptIn(ExperimentalMaterialApi::class)
fun <T> swipeDismissState(
    itemId: T,
    activeSwipedItemIdState: MutableState<T?>,
    onDismissedToStart: () -> Unit,
): DismissState {
    val swipeDismissState =
        DismissState(
            DismissValue.Default,
            { dismissValue ->
                confirmSwipeDismiss(
                    activeSwipedItemIdState = activeSwipedItemIdState,
                    itemId = itemId,
                    dismissValue = dismissValue,
                    onDismissedToStart = onDismissedToStart,
                )
            },
        )
    return swipeDismissState
}

// Only one item may stay swiped open at a time; a swipe on another item is refused.
private fun <T> confirmSwipeDismiss(
    activeSwipedItemIdState: MutableState<T?>,
    itemId: T,
    dismissValue: DismissValue,
    onDismissedToStart: () -> Unit,
): Boolean =
    when (dismissValue) {
        DismissValue.DismissedToStart -> {
            val activeSwipedItemId = activeSwipedItemIdState.value
            // For example, with item 3 open, swiping item 5 to the start returns false and item 5
            // stays put; once item 3 returns to Default and clears the id, item 5 may open.
            if (activeSwipedItemId != null && activeSwipedItemId != itemId) return false
            activeSwipedItemIdState.value = itemId
            onDismissedToStart()
            true
        }

        DismissValue.Default -> {
            if (activeSwipedItemIdState.value == itemId) {
                activeSwipedItemIdState.value = null
            }
            true
        }

        // Swipes to the end are always accepted and leave the shared id alone.
        DismissValue.DismissedToEnd -> true
    }
