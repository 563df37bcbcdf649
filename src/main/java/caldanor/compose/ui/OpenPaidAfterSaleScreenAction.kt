package caldanor.compose.ui

import app.camera.DebugToolActions

/**
 * A Function0, so it can be passed wherever a no-argument click lambda is expected.
 */
internal class OpenPaidAfterSaleScreenAction(private val actions: DebugToolActions) : Function0<Unit> {

    override fun invoke() {
        // Always passes true; the free package has its own action.
        actions.openAfterSaleScreen(true)
    }

}
