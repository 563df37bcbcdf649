/*
 * Adapts an OutputSettingsController's onCloseSetting call into a no-argument function value.
 */
package editor.ui

import app.editor.settings.OutputSettingsController

internal class OnCloseSettingAltRef(
    private val receiver: OutputSettingsController,
) : Function0<Unit> {
    override fun invoke() {
        receiver.onCloseSetting()
    }
}
