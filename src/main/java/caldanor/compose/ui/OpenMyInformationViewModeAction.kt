package caldanor.compose.ui

import app.camera.DebugToolActions

/**
 * Counterpart of OpenMyInformationEditModeAction that always passes false to openMyInformation.
 */
internal class OpenMyInformationViewModeAction(
    private val actions: DebugToolActions,
) : () -> Unit {
    private fun openViewMode() {
        actions.openMyInformation(false)
    }

    override fun invoke() {
        openViewMode()
    }
}
