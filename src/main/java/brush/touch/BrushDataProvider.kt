package brush.touch

import brush.model.Brush

/**
 * An abstraction for providing brush data.
 */
interface BrushDataProvider {
    /**
     * Finds a brush by its [brushId].
     *
     * @return the matching [Brush], or null if not found
     */
    fun findBrush(brushId: String): Brush?
}
