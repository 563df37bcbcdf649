package caldanor.compose.ui

import app.camera.StickerEditorActions

/**
 * Zero-argument callback that forwards each invocation to padImagesToLimit on stickerEditor.
 */
internal class PadImagesRef(
    private val stickerEditor: StickerEditorActions,
) : () -> Unit {
    override fun invoke() {
        stickerEditor.padImagesToLimit()
    }
}
