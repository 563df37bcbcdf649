package caldanor.compose.ui

import app.camera.StickerEditorActions

/**
 * Single-argument callback that passes the received text unchanged to copyToClipboard.
 */
internal class CopyToClipboardRef2(
    private val stickerEditor: StickerEditorActions,
) : (String) -> Unit {
    private fun copyText(text: String) {
        stickerEditor.showMessage(text)
    }

    override fun invoke(text: String) {
        copyText(text)
    }
}
