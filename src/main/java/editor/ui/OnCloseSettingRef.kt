/*
 * Wraps the given controller's onCloseSetting as a Function0 that is invoked with no arguments.
 */
package editor.ui

import app.editor.settings.OutputSettingsController

internal class OnCloseSettingRef(
    private val receiver: OutputSettingsController,
) : Function0<Unit> {
    override fun invoke() {
        receiver.onCloseSetting()
    }
}
