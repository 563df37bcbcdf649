/*
 * Turns long-press drags on a lazy list into frame reordering. The drag detector calls
 * selectFrameAt at drag start, onDragMove for each move, and commitSelection or cancelSelection at
 * the end. State is shared through the passed-in states, which other code reads: selectedFrame
 * holds list-item info, while selectedIndex and selectedIndices hold frame indices, one less than
 * the list index. Drag amounts add up in dragOffset, which GraphicsLayerBlock applies as the
 * item's translationX.
 */
package editor.frames

import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import app.editor.EditorState
import compose.extension.safePerformHapticFeedback
import kotlinx.coroutines.channels.Channel
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.ui.unit.Dp

/**
 * Pointer-input handler attached to the reorder frame list.
 *
 * Translates drag gestures into frame-swap callbacks:
 * - Drag start selects the item under the pointer and enters drag mode.
 * - Drag movement triggers [onSwap] when the dragged item's center crosses another item,
 *   or sends the overhang to [scrollChannel] when the item passes the viewport edge.
 * - Drag end notifies [PlaybackObserver.onSegmentSkipped] when the position changed.
 */
internal class FrameDragPointerHandler(
    private val startOffset: Float,
    private val listState: LazyListState,
    private val hapticFeedback: HapticFeedback,
    private val observer: PlaybackObserver?,
    private val selectedFrame: MutableState<LazyListItemInfo?>,
    private val dragging: MutableState<Boolean>,
    private val selectedIndices: MutableState<List<Int>>,
    private val selectedIndex: MutableState<Int?>,
    private val editorState: EditorState,
    private val dragOffset: MutableFloatState,
    private val onSwap: (Int, Int) -> Unit,
    private val scrollChannel: Channel<Float>,
) : PointerInputEventHandler {

    /**
     * Only list items 1 through totalItemsCount - 2 can be picked; for example, with 10 items,
     * list items 1 to 8 qualify and list item 3 becomes frame 2.
     */
    private fun selectFrameAt(scope: PointerInputScope, offset: Offset) {
        // startOffset is read as dp and converted with the scope's density; for example, 16 at
        // density 2 gives 32 px, so a pointer at x 100 becomes 68.
        val offsetX = (offset.x - with(scope) { Dp(startOffset).toPx() }).toInt()
        // The range includes both edges, so on a shared edge the first matching visible item wins;
        // with no match, dragging stays false and later moves return early.
        val item = listState.layoutInfo.visibleItemsInfo
            .firstOrNull { offsetX in it.offset..(it.offset + it.size) }
            ?: return
        val lastIndex = listState.layoutInfo.totalItemsCount - 1
        if (item.index in 1..<lastIndex) {
            selectedFrame.value = item
            dragging.value = true
            val itemIndex = previousItemIndex(item.index)
            selectedIndices.value = listOf(itemIndex)
            selectedIndex.value = itemIndex
            hapticFeedback.safePerformHapticFeedback(HapticFeedbackType.LongPress)
            observer?.onComplete()
        }
    }

    private fun commitSelection() {
        if (!dragging.value) return
        val start = selectedIndex.value ?: return
        val frame = selectedFrame.value ?: return
        val end = previousItemIndex(frame.index)
        // For example, if selectedIndex is 2 and the frame is now list item 5, then end is 4 and
        // the move is reported.
        if (start >= 0 && end != start) {
            // The duration is multiplied by the end frame index; for example, 2 and 3 give 6.
            val skippedDuration = editorState.duration * end
            observer?.onSegmentSkipped(
                fromIndex = start,
                toIndex = end,
                playbackTime = skippedDuration,
            )
        }
        // selectedIndices is not reset here, so the last selection stays in place.
        selectedFrame.value = null
        dragOffset.value = 0f
        dragging.value = false
        selectedIndex.value = null
    }

    private fun cancelSelection() {
        selectedFrame.value = null
        dragOffset.value = 0f
        dragging.value = false
        selectedIndex.value = null
    }

    private fun onDragMove(change: PointerInputChange, dragAmount: Offset) {
        if (!dragging.value) return
        // Consuming the change keeps other pointer handlers from also acting on this move.
        change.consume()
        dragOffset.value = dragOffset.value + dragAmount.x
        val item = selectedFrame.value ?: return
        val itemIndex = item.index
        val startX = item.offset + dragOffset.value
        val endX = startX + item.size
        // This is startX plus half the size; for example, offset 200, dragOffset 30 and size 100
        // give a center of 280.
        val centerX = (endX - startX) / 2 + startX
        val lastIndex = listState.layoutInfo.totalItemsCount - 1
        val target = listState.layoutInfo.visibleItemsInfo.firstOrNull {
            centerX.toInt() in it.offset..(it.offset + it.size) &&
                itemIndex != it.index &&
                it.index in 1..<lastIndex
        }
        if (target != null) {
            onSwap(previousItemIndex(itemIndex), previousItemIndex(target.index))
            // Moving the dragged item's baseline to the target slot keeps it under the finger; for
            // example, offset 200 with dragOffset 60 and a target at 300 gives -40, and 300 - 40 =
            // 260 matches 200 + 60.
            selectedFrame.value = target
            dragOffset.value = dragOffset.value + (item.offset - target.offset)
        } else {
            // Check whether the dragged item overhangs the start or end of the viewport
            val left = startX - listState.layoutInfo.viewportStartOffset
            val right = endX - listState.layoutInfo.viewportEndOffset
            // Overhang at the start gives a negative amount and overhang at the end a positive
            // one, with the start checked first.
            val escrollValue = when {
                left < 0 -> left
                right > 0 -> right
                else -> 0f
            }
            // No scrolling happens while the first or last frame is dragged; trySend does not
            // suspend, so a value the channel cannot take now is dropped.
            if (escrollValue != 0f &&
                itemIndex != 1 &&
                itemIndex != listState.layoutInfo.totalItemsCount - 2
            ) {
                scrollChannel.trySend(escrollValue)
            }
        }
    }

    override suspend fun PointerInputScope.invoke() {
        detectDragGesturesAfterLongPress(
            onDragStart = { offset -> selectFrameAt(this, offset) },
            onDragEnd = { commitSelection() },
            onDragCancel = { cancelSelection() },
            onDrag = { change, pos -> onDragMove(change, pos) },
        )
    }
}

/** The frame index of list item [index]: the list's first item stands before the frames. */
private fun previousItemIndex(index: Int) = index - 1
