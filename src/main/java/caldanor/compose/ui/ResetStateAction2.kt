package caldanor.compose.ui

import app.camera.DebugToolActions

internal class ResetStateAction2(
    private val stickerEditor: DebugToolActions,
) : () -> Unit {
    /**
     * Its only effect is calling openEditAuthorName on stickerEditor.
     */
    private fun resetState() {
        stickerEditor.openEditAuthorName()
    }

    override fun invoke() {
        resetState()
    }
}
