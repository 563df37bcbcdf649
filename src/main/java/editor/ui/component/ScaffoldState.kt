package editor.ui.component

import o2.s0_2
import o2.w2_2

class ScaffoldState(
    private val drawerState: s0_2,
    val bottomSheetState: SheetState,
    val snackbarHostState: w2_2,

) {
    /**
     * Negation of the sheet's visibility; true whenever the bottom sheet is not visible.
     */
    val isBottomSheetHidden: Boolean
        get() = !bottomSheetState.isVisible()
}
