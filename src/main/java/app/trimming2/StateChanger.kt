/*
 * Contract for an object that loads a bitmap, builds a new ImageState from it, and exposes the
 * main screen state and the latest history entry.
 */
package app.trimming2

import android.graphics.Bitmap
import android.graphics.Matrix
import kotlinx.coroutines.flow.StateFlow
import androidx.navigation.NavHostController
import app.mask.ImageState

interface StateChanger {
    val screenState: StateFlow<ImageState.InitialState>
    val navController: NavHostController

    fun changeToState(
        forceUseSourceImage: Boolean = false,
        imageMatrix: Matrix? = null,
        newStateProvider: (Bitmap) -> ImageState
    )

    val currentEntry: StatePair?

    class StatePair(val from: ImageState?, val to: ImageState)
}
