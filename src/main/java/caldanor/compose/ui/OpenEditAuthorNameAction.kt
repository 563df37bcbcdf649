package caldanor.compose.ui

import app.camera.DebugToolActions

internal class OpenEditAuthorNameAction(
    private val stickerEditor: DebugToolActions,
) : () -> Unit {
    /**
     * Its only effect is calling openEditAuthorName on stickerEditor.
     */
    private fun openEditAuthorName() {
        stickerEditor.openEditAuthorName()
    }

    override fun invoke() {
        openEditAuthorName()
    }
}
