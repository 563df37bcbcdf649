/*
 * Backs the output settings sheet. It reads the current output settings from the project
 * controller into a sheet state. Each quality, smoothness or loop change is written back through
 * the controller. A matching detail-settings analytics event is logged after each write. Closing
 * the sheet returns the editor to root focus through the injected callback.
 */
package app.editor.flow

import app.editor2.EditorTop.DetailSettingsModal.DetailSettingsModalEvents
import app.editor.EditorFocus
import app.editor.mapping.toMediaKind
import app.editor.project.EditorProjectController
import app.editor.settings.OutputSettingsController
import app.editor.settings.SettingSheetState
import analytics2.AnalyticsEvent
import com.linecorp.caldanor.editor.model.project.ProjectBaseType
import output.OutputQuality
import output.OutputSmoothness

class OutputSettingsPresenter(
    private val editorController: EditorProjectController,
    private val proceedToState: (EditorFocus) -> Unit,
    private val projectBaseType: ProjectBaseType,
    private val log: (AnalyticsEvent) -> Unit,
) : OutputSettingsController {

    private val projectKind = projectBaseType.toMediaKind()

    /**
     * Custom getter, so each read builds a fresh state from the controller instead of caching. The
     * loop option is enabled only while playback is at its end. Smoothness is offered only for
     * video projects.
     */
    override val state: SettingSheetState get() {
        val settings = editorController.getOutputSettings()
        return SettingSheetState(
            outputSettings = settings,
            enableLoopSetting = editorController.isPlaybackAtEnd(),
            isSmoothnessAvailable = projectBaseType is ProjectBaseType.Video
        )
    }

    override fun setSmoothness(outputSmoothness: OutputSmoothness) {
        // Each setter writes to the controller first and logs second, passing only the one setting
        // that changed.
        editorController.updateOutputSettings(outputSmoothness = outputSmoothness)
        log(
            when (outputSmoothness) {
                OutputSmoothness.High -> DetailSettingsModalEvents.smoothnessHigh()
                OutputSmoothness.Medium -> DetailSettingsModalEvents.smoothnessMiddle()
                OutputSmoothness.Low -> DetailSettingsModalEvents.smoothnessLow()
            }
        )
    }

    override fun reset() {
        // Closing moves focus to a new RootFocus before the close event is logged.
        proceedToState(EditorFocus.RootFocus())
        log(DetailSettingsModalEvents.close(projectKind))
    }

    override fun setQuality(outputQuality: OutputQuality) {
        editorController.updateOutputSettings(quality = outputQuality)
        log(
            when (outputQuality) {
                OutputQuality.High -> DetailSettingsModalEvents.qualityHigh(projectKind)
                OutputQuality.Medium -> DetailSettingsModalEvents.qualityMiddle(projectKind)
                OutputQuality.Low -> DetailSettingsModalEvents.qualityLow(projectKind)
            }
        )
    }

    override fun setLoop(loop: Boolean) {
        editorController.updateOutputSettings(loop = loop)
        log(
            if (loop)
                DetailSettingsModalEvents.loopOn(projectKind)
            else
                DetailSettingsModalEvents.loopOff(projectKind)
        )
    }
}
