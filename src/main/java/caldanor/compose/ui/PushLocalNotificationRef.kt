package caldanor.compose.ui

import app.camera.DebugToolActions

/**
 * Zero-argument callback that forwards each invocation to triggerLocalPush on actions.
 */
internal class PushLocalNotificationRef(
    private val actions: DebugToolActions,
) : () -> Unit {
    override fun invoke() {
        actions.triggerLocalPush()
    }
}
