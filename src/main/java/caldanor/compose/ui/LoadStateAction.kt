/*
 * Fetches the access token from actions in a coroutine launched on scope. It writes the token into
 * textState and only then sets enabledState, so anything gated by that flag already sees the
 * token.
 */
package caldanor.compose.ui

import androidx.compose.runtime.MutableState
import app.camera.DebugToolActions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LoadStateAction(
    private val scope: CoroutineScope,
    private val actions: DebugToolActions,
    private val textState: MutableState<String>,
    private val enabledState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            textState.writeStringOf(actions.getAccessToken())
            enabledState.setEnabledState(true)
        }
    }
}
