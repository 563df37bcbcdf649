/*
 * Clears the pair of states that LaunchFetchAction fills: the toggle goes back to false and the
 * text becomes empty.
 */
package caldanor.compose.ui

import androidx.compose.runtime.MutableState

internal class ResetStateAction(
    private val toggleState: MutableState<Boolean>,
    private val textState: MutableState<String>,
) : Function0<Unit> {

    override fun invoke() {
        toggleState.value = false
        textState.value = ""
    }
}
