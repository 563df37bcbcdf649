package caldanor.compose.ui

import app.camera.DebugToolActions

/**
 * Zero-argument callback that forwards each invocation to padImagesToLimit on stickerEditor.
 */
internal class PadImagesRef(
    private val stickerEditor: DebugToolActions,
) : () -> Unit {
    override fun invoke() {
        stickerEditor.padImagesToLimit()
    }
}
