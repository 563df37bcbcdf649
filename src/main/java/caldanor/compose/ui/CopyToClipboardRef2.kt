/*
 * Wraps actions.copyToClipboard as a (String) -> Unit so that it can be passed wherever a
 * one-string callback is expected.
 */
package caldanor.compose.ui

import app.camera.DebugToolActions

internal class CopyToClipboardRef2(
    private val actions: DebugToolActions,
) : (String) -> Unit {
    private fun copyText(text: String) {
        actions.copyToClipboard(text)
    }

    override fun invoke(text: String) {
        copyText(text)
    }
}
