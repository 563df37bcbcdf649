/*
 * Contract for exposing the settings sheet's state and changing smoothness, quality, loop, or
 * resetting.
 */
package app.editor.settings

import output.OutputQuality
import output.OutputSmoothness

interface OutputSettingsController {
    val state: SettingSheetState

    fun setSmoothness(outputSmoothness: OutputSmoothness)

    fun setQuality(outputQuality: OutputQuality)

    fun setLoop(loop: Boolean)

    fun reset()
}
