package editor.ui.component

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class AlphaDragHandler(
    private val s: AlphaSliderState,
    private val x: Float,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Only vertical movement counts, scaled by x; drag end and cancel both call dragStop.
        detectDragGestures(
            onDragEnd = { s.endDrag() },
            onDragCancel = { s.endDrag() },
        ) { _, dragAmount -> s.dragBy(dragAmount.y * x) }
    }
}
