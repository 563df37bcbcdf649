package editor.frames

import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Scrolls the frame list by each emitted amount.
 */
internal class FrameScrollCollector(val listState: LazyListState) : FlowCollector<Float> {
    /**
     * Applies each amount as an instant scroll; the next amount is taken only after this one
     * finishes.
     */
    override suspend fun emit(value: Float) {
        listState.scrollBy(value)
    }
}
