package caldanor.compose.ui

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import app.camera.DebugToolActions

internal class LaunchFetchAction(
    private val scope: CoroutineScope,
    private val actions: DebugToolActions,
    private val textState: MutableState<String>,
    private val toggleState: MutableState<Boolean>,
) : Function0<Unit> {

    override fun invoke() {
        // If loadDeviceToken throws, neither state changes. The text is set before the toggle, so it is
        // already in place when the toggle turns true.
        scope.launch {
            val editorText = actions.loadDeviceToken()
            textState.value = editorText
            toggleState.value = true
        }
    }
}
