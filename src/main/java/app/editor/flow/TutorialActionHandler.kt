/*
 * Reacts to the tutorial overlay. Showing a step advances the editor focus to the next tool.
 * Closing it turns the tutorial preference off, returns focus to the root and resumes video
 * playback. Both paths log an event only when the tutorial tool has an action type.
 */
package app.editor.flow

import app.editor2.EditorTop.Tutorial.TutorialEvents
import analytics.AnalyticsTracker
import app.editor.EditorFocus.RootFocus
import app.editor.EditorFocus.Tool
import app.editor.mapping.toMediaKind
import app.editor.mapping.toPlaybackMode
import app.editor.project.EditorProjectController
import app.editor2.EditorTop
import app.editor3.EditorViewModel
import app.prefs.AppPreferences
import com.linecorp.caldanor.editor.model.project.ProjectBaseType
import ui.tutorial.TutorialStateListener

@Suppress("LongParameterList")
class TutorialActionHandler(
    private val editorProjectController: EditorProjectController,
    private val editorViewModel: EditorViewModel,
    private val userPreferences: AppPreferences,
    private val trackingUtil: AnalyticsTracker,
    private val projectBaseType: ProjectBaseType
) : TutorialStateListener {
    private val projectTypeKey = projectBaseType.toMediaKind()
    private val projectTypeLabel = projectBaseType.toPlaybackMode()

    override fun onTutorialClosed(currentTutorial: Tool, isSkipped: Boolean) {
        // The flag is cleared on every close, whether skipped or not.
        userPreferences.shouldShowImageToAnimationTutorial = false
        editorViewModel.updateState(RootFocus())
        editorProjectController.setVideoPlaying(true)
        currentTutorial.getActionType()?.let {
            // Only a skip is logged; a normal close logs nothing.
            if (isSkipped) {
                trackingUtil.logEvent(EditorTop.Tutorial.TutorialEvents.skip(it, projectTypeKey, projectTypeLabel))
            }
        }
    }

    override fun onTutorialShown(currentTutorial: Tool) {
        val next = currentTutorial.getNext()
        editorViewModel.updateState(next)
        // Reaching NoneTool ends the sequence, so the flag is cleared here as well as on close.
        if (next == Tool.NoneTool) {
            // No tutorial step follows
            userPreferences.shouldShowImageToAnimationTutorial = false
        }

        currentTutorial.getActionType()?.let {
            trackingUtil.logEvent(EditorTop.Tutorial.TutorialEvents.confirm(it, projectTypeKey, projectTypeLabel))
        }
    }
}
