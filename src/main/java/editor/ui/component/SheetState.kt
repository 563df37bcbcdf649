/*
 * Extends the material swipeable state over the three SheetValue anchors, with a boolean state
 * deciding whether show stops at the partial position or the full one. Queries read either the
 * settled currentValue or the live swipe progress. The Saver keeps only the current value and
 * rebuilds everything else from its own arguments.
 */
package editor.ui.component

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.SwipeableState
import androidx.compose.runtime.State
import androidx.compose.runtime.saveable.Saver

@OptIn(ExperimentalMaterialApi::class)
class SheetState(
    initialValue: SheetValue,
    val allowFullyExpandable: State<Boolean>,
    animationSpec: AnimationSpec<Float>,
    confirmStateChange: (SheetValue) -> Boolean,
) : SwipeableState<SheetValue>(initialValue, animationSpec, confirmStateChange) {
    /**
     * Exposes the constructor callback as a public property.
     */
    val confirmStateChange: (SheetValue) -> Boolean = confirmStateChange
    val anchoredDraggableState = nestedScrollConnection(this)

    companion object {
        fun Saver(
            allowFullyExpandable: State<Boolean>,
            animationSpec: AnimationSpec<Float>,
            confirmStateChange: (SheetValue) -> Boolean,
        ): Saver<SheetState, *> {
            // Only the settled value survives; a restored sheet starts there with the Saver's
            // flag, spec and callback.
            return Saver<SheetState, SheetValue>(
                save = { it.currentValue },
                restore = {
                    SheetState(
                        it,
                        allowFullyExpandable,
                        animationSpec,
                        confirmStateChange
                    )
                }
            )
        }
    }

    suspend fun collapse() {
        animateTo(SheetValue.Collapsed)
    }

    // Expands fully only when allowed, otherwise stops at the partial state.
    suspend fun show() {
        if (allowFullyExpandable.value) {
            animateTo(SheetValue.Expanded)
        } else {
            animateTo(SheetValue.PartialExpanded)
        }
    }

    fun isVisible(): Boolean = !isCollapsed()

    fun isCollapsed(): Boolean {
        return currentValue == SheetValue.Collapsed
    }

    fun isTargetCollapsed(): Boolean {
        // Reads the swipe target, so this turns true as soon as a move toward Collapsed begins.
        return progress.to == SheetValue.Collapsed
    }

    fun isPartiallyExpanded(): Boolean {
        // Leaves out a move from Expanded down to the partial position.
        return progress.to == SheetValue.PartialExpanded && progress.from != SheetValue.Expanded
    }

    fun isNotFullyExpanded(): Boolean {
        return progress.fraction != 1.0f
    }

    suspend fun withToggleAnimation() {
        // Goes to the partial position whatever the full-expansion flag holds.
        animateTo(SheetValue.PartialExpanded)
    }
}
