package caldanor.compose.ui

import app.camera.DebugToolActions

/**
 * Zero-argument callback that forwards each invocation to pushLocalNotification on stickerEditor.
 */
internal class PushLocalNotificationRef(
    private val stickerEditor: DebugToolActions,
) : () -> Unit {
    override fun invoke() {
        stickerEditor.triggerLocalPush()
    }
}
