/*
 * Relays a tutorial panel's show and dismiss callbacks to the editor's focus and to analytics. On
 * show, the editor moves to the panel's action type and a confirm event is logged. On dismiss, the
 * static-editor tutorial preference is cleared, focus returns to the root, and a skip event is
 * logged only for a skip. Both events take their media and sticker kinds from the project base
 * type given at construction.
 */
package app.editor.flow

import app.editor2.EditorTop.Tutorial.TutorialEvents
import analytics.AnalyticsTracker
import app.editor.EditorFocus.Panel
import app.editor.EditorFocus.RootFocus
import app.editor3.EditorViewModel
import app.editor.mapping.toMediaKind
import app.editor.mapping.toPlaybackMode
import app.prefs.AppPreferences
import com.linecorp.caldanor.editor.model.project.ProjectBaseType
import ui.tutorial.TutorialRecordListener

internal class TutorialRecordActionHandler(
    private val editorViewModel: EditorViewModel,
    private val userPreferences: AppPreferences,
    private val trackingUtil: AnalyticsTracker,
    private val projectBaseType: ProjectBaseType,
) : TutorialRecordListener {
    /**
     * Both kinds are derived once, so every event from one handler carries the same pair.
     */
    private val eventCategory = projectBaseType.toMediaKind()
    private val eventAction = projectBaseType.toPlaybackMode()

    override fun onRecordShown(
        currentTutorial: Panel,
    ) {
        // A panel without an actionType leaves the focus unchanged.
        currentTutorial.getActionType()?.let(editorViewModel::updateState)
        // The confirm event is sent only when isActive is non-null.
        currentTutorial.isActive()?.let { action ->
            trackingUtil.logEvent(
                TutorialEvents.confirm(
                    tutorialType = action,
                    mediaType = eventCategory,
                    stickerType = eventAction,
                ),
            )
        }
    }

    override fun onRecordDismissed(
        currentTutorial: Panel,
        isSkipped: Boolean,
    ) {
        // Any dismissal, skipped or not, turns the tutorial off and returns focus to the root.
        userPreferences.shouldShowStaticEditorTutorial = false
        editorViewModel.updateState(RootFocus())
        // A skip event needs both a non-null isActive and isSkipped; a dismissal that is not a
        // skip logs nothing.
        currentTutorial.isActive()?.let { action ->
            if (isSkipped) {
                trackingUtil.logEvent(
                    TutorialEvents.skip(
                        tutorialType = action,
                        mediaType = eventCategory,
                        stickerType = eventAction,
                    ),
                )
            }
        }
    }
}
