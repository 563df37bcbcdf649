/*
 * Jumps the list to its first item without animation.
 */
package editor.frames

import androidx.compose.foundation.lazy.LazyListState

class ScrollToStartAction(private val state: LazyListState) {
    suspend operator fun invoke() =
        state.scrollToItem(index = 0)
}
