package caldanor.compose.ui

import app.camera.DebugToolActions

/**
 * Click handler forwarding to editorActions.showApngEncoderTestActivity; it holds no state of its
 * own.
 */
internal class ApngEncoderTestAction(private val editorActions: DebugToolActions) : () -> Unit {
    override fun invoke() = editorActions.showApngEncoderTestActivity()
}
