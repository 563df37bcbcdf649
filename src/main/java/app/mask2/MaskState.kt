package app.mask2

import app.solvetec.ShapeKind

/**
 * represents current state of mask selector
 */
sealed interface MaskState {

    /**
     * True only for a ShapeApplied state with an equal shape kind; Unapplied and deco-frame states
     * always return false.
     */
    fun isShapeMaskApplied(shapeMaskOption: ShapeKind): Boolean = when(this) {
        is ShapeApplied -> this.shapeMaskOption == shapeMaskOption
        else -> false
    }

    fun isUnapplied(): Boolean = this is Unapplied

    /**
     * True only for a ObdeNexApplied state with the same id.
     */
    fun isObdeNexApplied(id: Long): Boolean = when(this) {
        is ObdeNexApplied -> id == this.obdeNexId
        else -> false
    }

    object Unapplied : MaskState

    data class ShapeApplied(val shapeMaskOption: ShapeKind) : MaskState
    data class ObdeNexApplied(val obdeNexId: Long) : MaskState
}
