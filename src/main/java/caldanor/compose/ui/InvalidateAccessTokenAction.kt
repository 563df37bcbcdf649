/*
 * Wraps the debug tool's access-token invalidation in a no-argument function, so it can serve as a
 * click handler.
 */
package caldanor.compose.ui

import app.camera.DebugToolActions

internal class InvalidateAccessTokenAction(
    private val actions: DebugToolActions,
) : () -> Unit {
    /**
     * Its only call is invalidateAccessToken on actions.
     */
    private fun invalidateAccessToken() {
        actions.invalidateAccessToken()
    }

    override fun invoke() {
        invalidateAccessToken()
    }
}
