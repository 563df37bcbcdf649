package caldanor.compose.ui

import app.camera.DebugToolActions

/**
 * A Function0, so it can be passed wherever a no-argument click lambda is expected.
 */
internal class EnableAction(private val stickerEditor: DebugToolActions) : Function0<Unit> {

    override fun invoke() {
        // Always passes true; this action never disables.
        stickerEditor.openAfterSaleScreen(true)
    }

}
