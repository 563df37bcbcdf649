package caldanor.compose.ui

import app.camera.DebugToolActions

/**
 * Click handler forwarding to actions.showApngEncoderTestActivity; it holds no state of its
 * own.
 */
internal class ApngEncoderTestAction(private val actions: DebugToolActions) : () -> Unit {
    override fun invoke() = actions.showApngEncoderTestActivity()
}
