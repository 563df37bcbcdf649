/*
 * Holds a color whose alpha is changed by drag deltas and kept within minAlpha..maxAlpha, and
 * reports drag start, each step and drag end through the constructor callbacks. The first dragBy
 * opens a gesture and endDrag closes it, so onDragStart and onDragEnd each fire once per gesture.
 * setColor replaces the color and either keeps the current alpha or clamps the new one.
 */
package editor.ui.component

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color

class AlphaSliderState(
    private val onDragStart: (Float) -> Unit,
    private val onDragging: (Float) -> Unit,
    private val onDragEnd: (Float) -> Unit,
    initialColor: Color,
    val minAlpha: Float,
    val maxAlpha: Float
) {
    /**
     * Invalid bounds throw IllegalArgumentException at construction, and equal bounds are
     * rejected.
     */
    init {
        require(minAlpha in 0f..1f) {
            "minAlpha must be between 0 and 1"
        }
        require(maxAlpha in 0f..1f) {
            "maxAlpha must be between 0 and 1"
        }
        require(minAlpha < maxAlpha) {
            "minAlpha must be less than maxAlpha"
        }
    }

    /**
     * True from the first dragBy until endDrag.
     */
    private var dragging = false
    /**
     * Kept in Compose state so composables that read color or fraction recompose when it changes.
     * An initial alpha of 1.0 with maxAlpha 0.8 starts at 0.8.
     */
    private val colorState = mutableStateOf(
        initialColor.let {
            it.copy(alpha = it.alpha.coerceIn(minAlpha, maxAlpha))
        }
    )

    val fraction: Float get() = colorState.value.alpha
    val color: Color get() = colorState.value

    fun dragBy(delta: Float) {
        if (!dragging) {
            dragging = true
            onDragStart(fraction)
        }
        // Example: fraction 0.9, delta 0.3 and maxAlpha 1 give 1.0.
        val newAlpha = (fraction + delta).coerceIn(minAlpha, maxAlpha)
        assignColor(colorState.value.copy(alpha = newAlpha))
        onDragging(fraction)
    }

    fun setColor(newColor: Color, preserveAlpha: Boolean = true) {
        assignColor(
            if (preserveAlpha)
                newColor
                    .copy(alpha = fraction)
            else
                newColor
                    .copy(
                        alpha = newColor.alpha.coerceIn(minAlpha, maxAlpha)
                    )

        )
    }

    private fun assignColor(color: Color) {
        colorState.value = color
    }

    /**
     * Does nothing when no drag is open, so onDragEnd never fires twice.
     */
    fun endDrag() {
        if (dragging) {
            dragging = false
            onDragEnd(fraction)
        }
    }
}
