package caldanor.compose.ui

import app.camera.DebugToolActions

/**
 * Zero-argument callback that forwards each invocation to padImagesToLimit on actions.
 */
internal class PadImagesRef(
    private val actions: DebugToolActions,
) : () -> Unit {
    override fun invoke() {
        actions.padImagesToLimit()
    }
}
