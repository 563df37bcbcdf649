package caldanor.compose.ui

import app.camera.DebugToolActions

/**
 * Zero-argument callback that forwards each invocation to deletePaddingImages on stickerEditor.
 */
internal class DeletePaddingImagesRef(
    private val stickerEditor: DebugToolActions,
) : () -> Unit {
    override fun invoke() {
        stickerEditor.deletePaddingImages()
    }
}
