/*
 * Adapts DebugToolActions.copyToClipboard to a plain (String) -> Unit function, passing each
 * message through unchanged.
 */
package caldanor.compose.ui

import app.camera.DebugToolActions

internal class CopyToClipboardRef(private val receiver: DebugToolActions) : Function1<String, Unit> {

    override fun invoke(message: String) {
        receiver.copyToClipboard(message)
    }
}
