/*
 * Turns drag gestures into ColorPickerState updates. A drag start sets isDragging true, and an end
 * or a cancel sets it false. Each move adds the drag, divided by the plane's size, to saturation
 * and value, which the state clamps to 0..1. The width and height are fixed when the handler is
 * built, so the plane must build a new handler whenever its size changes.
 */
package editor.ui.component

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class SaturationPointerHandler(
    private val state: ColorPickerState,
    private val width: Float,
    private val height: Float
) : PointerInputEventHandler {
    private fun handleDragStart(state: ColorPickerState, _offset: Offset) {
        state.onDragStateChanged(isDragging = true)
    }

    /**
     * End and cancel do the same thing, so a cancelled drag keeps the saturation and value from
     * the last move.
     */
    private fun handleDragEnd(state: ColorPickerState) {
        state.onDragStateChanged(isDragging = false)
    }

    private fun handleDragCancel(state: ColorPickerState) {
        state.onDragStateChanged(isDragging = false)
    }

    /**
     * Example: a drag of (30, -20) on limits 300 by 200 gives +0.1 saturation and +0.1 value.
     */
    private fun handleDragMove(
        state: ColorPickerState,
        width: Float,
        height: Float,
        _change: PointerInputChange,
        dragAmount: Offset
    ) {
        // Drag deltas are normalized by the plane size; upward drag raises the value
        state.adjustSaturationValue(
            saturationDelta = dragAmount.x / width,
            valueDelta = -dragAmount.y / height
        )
    }

    /**
     * detectDragGestures keeps handling drags for as long as this pointer input runs, and every
     * callback uses the state given at construction.
     */
    override suspend fun PointerInputScope.invoke() {
        detectDragGestures(
            onDragStart = { handleDragStart(state, it) },
            onDragEnd = {
                handleDragEnd(
                    state
                )
            },
            onDragCancel = {
                handleDragCancel(
                    state
                )
            },
            onDrag = { _change, dragAmount ->
                handleDragMove(
                    state,
                    width,
                    height,
                    _change,
                    dragAmount
                )
            }
        )
    }
}
