package caldanor.compose.ui

import app.camera.StickerEditorActions

/**
 * Zero-argument callback that forwards each invocation to pushLocalNotification on stickerEditor.
 */
internal class PushLocalNotificationRef(
    private val stickerEditor: StickerEditorActions,
) : () -> Unit {
    override fun invoke() {
        stickerEditor.triggerLocalPush()
    }
}
