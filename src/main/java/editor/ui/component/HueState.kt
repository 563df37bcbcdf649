/*
 * Keeps the hue and a dragging flag as Compose state, so readers recompose when either changes.
 * rotateHue changes the hue and reports every result to the callback.
 */
package editor.ui.component

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class HueState(
    initialHue: Float = 0f,
    private val onHueChanged: (Float) -> Unit = {}
) {
    var hue by mutableStateOf(initialHue)
        private set

    var isDragging by mutableStateOf(false)
        private set

    fun updateDragging(isDragging: Boolean) {
        this.isDragging = isDragging
    }

    fun rotateHue(
        delta: Float
    ) {
        // The delta is subtracted and the result clamped, so 350 with a delta of -20 gives 360 and
        // does not wrap to 10.
        hue = (hue - delta).coerceIn(0f, 360f)
        onHueChanged(hue)
    }
}
