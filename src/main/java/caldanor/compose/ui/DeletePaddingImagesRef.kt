package caldanor.compose.ui

import app.camera.DebugToolActions

/**
 * Zero-argument callback that forwards each invocation to deletePaddingImages on actions.
 */
internal class DeletePaddingImagesRef(
    private val actions: DebugToolActions,
) : () -> Unit {
    override fun invoke() {
        actions.deletePaddingImages()
    }
}
