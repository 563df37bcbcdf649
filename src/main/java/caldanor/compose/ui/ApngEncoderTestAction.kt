package caldanor.compose.ui

import app.camera.StickerEditorActions

/**
 * Click handler forwarding to editorActions.showApngEncoderTestActivity; it holds no state of its
 * own.
 */
internal class ApngEncoderTestAction(private val editorActions: StickerEditorActions) : () -> Unit {
    override fun invoke() = editorActions.showApngEncoderTestActivity()
}
