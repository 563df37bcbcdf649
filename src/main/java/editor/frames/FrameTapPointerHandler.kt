package editor.frames

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import compose.extension.safePerformHapticFeedback

/**
 * Pointer-input handler for taps on a frame item.
 *
 * When the user taps an item:
 * - If a reorder drag is in progress, the tap is ignored.
 * - If the item is already the only selected index, the tap is ignored.
 * - Otherwise haptic feedback fires and the item index becomes the new selection.
 */
class FrameTapPointerHandler(
    private val index: Int,
    private val hapticFeedback: HapticFeedback,
    private val dragging: MutableState<Boolean>,
    private val selectedIndices: MutableState<List<Int>>,
) : PointerInputEventHandler {
    /**
     * detectTapGestures delivers only confirmed taps; drags and long presses never reach the
     * action.
     */
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onTap = FrameTapAction(index, hapticFeedback, dragging, selectedIndices),
        )
    }

    private class FrameTapAction(
        private val index: Int,
        private val hapticFeedback: HapticFeedback,
        private val dragging: MutableState<Boolean>,
        private val selectedIndices: MutableState<List<Int>>,
    ) : (Offset) -> Unit {
        fun updateSelection(offset: Offset) {
            // Taps do nothing while dragging. They also do nothing when this index is already the
            // sole selection, so no repeated haptic fires. If several items are selected, a tap on
            // one of them narrows the selection to it.
            if (!dragging.value && !(
                    selectedIndices.value.size <= 1 &&
                    selectedIndices.value.contains(index)
                )
            ) {
                hapticFeedback.safePerformHapticFeedback(HapticFeedbackType.LongPress)
                // Replaces the whole selection with this one index.
                selectedIndices.value = listOf(index)
            }
        }

        override fun invoke(event: Offset) {
            updateSelection(event)
        }
    }
}
