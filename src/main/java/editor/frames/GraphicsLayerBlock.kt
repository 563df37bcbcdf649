package editor.frames

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.GraphicsLayerScope

/**
 * Graphics-layer block applied to a selected frame item.
 *
 * Passes the current [dragOffset] to the layer and, while [dragging] is set,
 * additionally applies a value of 0.75.
 */
class GraphicsLayerBlock(
    private val dragOffset: MutableFloatState,
    private val dragging: MutableState<Boolean>
) : ((GraphicsLayerScope) -> Unit) {
    /**
     * Both states are read when the layer block runs, so their changes update the layer without
     * recomposing the item.
     */
    fun applyGraphicsLayer(scope: GraphicsLayerScope) {
        scope.translationX = dragOffset.value
        if (dragging.value) {
            scope.alpha = 0.75f
        }
    }

    override fun invoke(scope: GraphicsLayerScope) {
        applyGraphicsLayer(scope)
    }
}
