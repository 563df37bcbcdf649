/*
 * Resets the two states set by LoadStateAction. It calls setEnabledState(false) on enabledState
 * first, and then writes an empty string into textState.
 */
package caldanor.compose.ui

import androidx.compose.runtime.MutableState

internal class ResetDialogStateAction(
    private val enabledState: MutableState<Boolean>,
    private val textState: MutableState<String>,
) : () -> Unit {
    private fun resetDialogState() {
        enabledState.setEnabledState(false)
        textState.writeStringOf("")
    }

    override fun invoke() {
        resetDialogState()
    }
}
