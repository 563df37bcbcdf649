/*
 * Disposal hook that sends a final onToggle(false) only while the shared flag is still on.
 */
package app.editor.togglebutton

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

internal class ToggleDisposable(
    private val onToggle: (Boolean) -> Unit,
    private val active: MutableState<Boolean>,
) : DisposableEffectResult {

    override fun dispose() {
        if (isToggleChecked(active)) onToggle(false)
    }
}
