package caldanor.compose.ui

import app.camera.DebugToolActions

internal class OpenEditAuthorNameAction(
    private val actions: DebugToolActions,
) : () -> Unit {
    /**
     * Its only effect is calling openEditAuthorName on actions.
     */
    private fun openEditAuthorName() {
        actions.openEditAuthorName()
    }

    override fun invoke() {
        openEditAuthorName()
    }
}
