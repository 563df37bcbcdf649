package editor.ui.component

import a4.a0_2
import a4.j0_2

import androidx.compose.ui.input.pointer.PointerInputEventHandler

import n3.f_2

import p1.v_2

/**
 * width and height are the thumb's largest offsets in px, not the full plane size.
 */
internal class SaturationPointerHandler(
    private val state: ColorPickerState,
    private val width: Float,
    private val height: Float
) : PointerInputEventHandler {
    private fun handleDragStart(state: ColorPickerState, _offset: f_2) {
        state.onDragStateChanged(isDragging = true)
    }

    private fun handleDragEnd(state: ColorPickerState) {
        state.onDragStateChanged(isDragging = false)
    }

    private fun handleDragCancel(state: ColorPickerState) {
        state.onDragStateChanged(isDragging = false)
    }

    /**
     * dragAmount packs x in the high 32 bits and y in the low 32 bits as float bits. Example: a
     * drag of (30, -20) on limits 300 by 200 gives +0.1 saturation and +0.1 value.
     */
    private fun handleDragMove(
        state: ColorPickerState,
        width: Float,
        height: Float,
        _change: a0_2,
        dragAmount: f_2
    ) {
        // Drag deltas are normalized by the plane size; upward drag raises the value
        state.adjustSaturationValue(
            saturationDelta = Float.fromBits((dragAmount.t() shr 32).toInt()) / width,
            valueDelta = -Float.fromBits((dragAmount.t() and 0xffffffffL).toInt()) / height
        )
    }

    /**
     * Both end and cancel clear the dragging flag, so it never stays set after a gesture stops.
     */
    override suspend fun j0_2.invoke() {
        v_2.k(
            this,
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
