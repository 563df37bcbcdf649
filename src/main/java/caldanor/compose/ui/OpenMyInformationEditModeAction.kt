package caldanor.compose.ui

import app.camera.DebugToolActions

/**
 * Counterpart of OpenMyInformationViewModeAction that always passes true to openMyInformation.
 */
internal class OpenMyInformationEditModeAction(
    private val actions: DebugToolActions,
) : () -> Unit {
    private fun openEditMode() {
        actions.openMyInformation(true)
    }

    override fun invoke() {
        openEditMode()
    }
}
