package caldanor.compose.ui

import app.camera.StickerEditorActions

/**
 * Zero-argument callback that forwards each invocation to deletePaddingImages on stickerEditor.
 */
internal class DeletePaddingImagesRef(
    private val stickerEditor: StickerEditorActions,
) : () -> Unit {
    override fun invoke() {
        stickerEditor.publishSticker()
    }
}
