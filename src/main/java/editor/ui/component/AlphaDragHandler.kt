package editor.ui.component

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class AlphaDragHandler(
    private val sliderState: AlphaSliderState,
    private val thumbOffsetRatio: Float,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Vertical movement only, scaled by the ratio; drag end and cancel both call endDrag.
        detectDragGestures(
            onDragEnd = { sliderState.endDrag() },
            onDragCancel = { sliderState.endDrag() },
        ) { _, dragAmount -> sliderState.dragBy(dragAmount.y * thumbOffsetRatio) }
    }
}
