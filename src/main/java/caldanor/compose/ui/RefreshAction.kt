package caldanor.compose.ui

import app.camera.DebugToolActions

internal class RefreshAction(
    private val stickerEditor: DebugToolActions,
) : () -> Unit {
    /**
     * Its only call is invalidateAccessToken on stickerEditor.
     */
    private fun refresh() {
        stickerEditor.invalidateAccessToken()
    }

    override fun invoke() {
        refresh()
    }
}
