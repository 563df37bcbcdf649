/*
 * Holds slider progress and a dragging flag as Compose state, so composables that read them
 * recompose on change, and supplies a Saver to keep progress across recreation.
 */
package app.ui.component

import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.mapSaver

@Stable
data class SliderState(
    private val initialProgress: Int,
) {
    /**
     * initialProgress only seeds this state; as the sole constructor property, it alone decides
     * data-class equality and hashCode.
     */
    private val progressState = mutableStateOf(initialProgress)
    private val draggingState = mutableStateOf(false)

    var progress: Int
        get() = progressState.value
        set(value) {
            progressState.value = value
        }

    var dragging: Boolean
        get() = draggingState.value
        set(value) {
            draggingState.value = value
        }

    companion object {
        /**
         * Saves the current progress under the key initialProgress and restores it as the new
         * instance's starting value; dragging is not saved, so it comes back false.
         */
        val Saver: Saver<SliderState, Any> = mapSaver(
            save = { value ->
                mapOf(
                    "initialProgress" to value.progress,
                )
            },
            restore = { saved ->
                SliderState(
                    initialProgress = saved["initialProgress"] as Int,
                )
            },
        )
    }
}
