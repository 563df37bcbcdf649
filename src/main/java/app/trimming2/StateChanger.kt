package app.trimming2

import android.graphics.Bitmap
import android.graphics.Matrix
import kotlinx.coroutines.flow.StateFlow
import r9.j_2
import state.ScreenState

interface StateChanger {
    val screenState: StateFlow<ScreenState.MainScreenState>
    val navController: j_2

    /**
     * Implementations may load the bitmap off the calling thread.
     */
    fun changeToState(
        forceUseSourceImage: Boolean = false,
        imageMatrix: Matrix? = null,
        newStateProvider: (Bitmap) -> ScreenState
    )

    /**
     * from is null for the first entry.
     */
    val currentEntry: StatePair?

    class StatePair(val from: ScreenState?, val to: ScreenState)
}
