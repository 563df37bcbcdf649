package editor.ui.component

import androidx.compose.material.DrawerState
import androidx.compose.material.SnackbarHostState
import app.editor3.EditorViewModel

class ScaffoldState(
    private val drawerState: DrawerState,
    val bottomSheetState: SheetState,
    val snackbarHostState: SnackbarHostState,

) {
    /**
     * Negation of the sheet's visibility; true whenever the bottom sheet is not visible.
     */
    val isBottomSheetHidden: Boolean
        get() = !bottomSheetState.isVisible()

    /** Focus changes are taken only while the sheet is not moving. */
    fun isInteractive(): Boolean = !bottomSheetState.isAnimationRunning

    /** Shows the view model's one-off effects: a snackbar message. */
    suspend fun handleEffect(effect: EditorViewModel.EditorEffect) {
        when (effect) {
            is EditorViewModel.EditorEffect.ShowSnackBar -> snackbarHostState.showSnackbar(effect.message)
        }
    }
}
