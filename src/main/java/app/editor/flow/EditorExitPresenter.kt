/*
 * Handles the ways the editor can be left or redirected: save to export, open detail settings, go
 * back with an unsaved-changes check, or dismiss to the navigator. Each path drives the editor
 * view model and the activity directly. The save, settings and back paths log top-bar analytics
 * events, tagged with kind and mode computed once from the project base type.
 */
package app.editor.flow

import app.editor2.EditorTop.EditorTopBar.EditorTopBarEvents
import analytics.AnalyticsTracker
import app.dialog.DialogState
import app.editor.EditorFocus
import app.editor.mapping.toMediaKind
import app.editor.mapping.toPlaybackMode
import app.editor3.EditorViewModel
import com.linecorp.caldanor.editor.activity.EditorActivity
import com.linecorp.caldanor.editor.model.project.ProjectBaseType
import editor.ui.TutorialStateHandler

class EditorExitPresenter(
    private val editorViewModel: EditorViewModel,
    private val editorActivity: EditorActivity,
    private val trackingUtil: AnalyticsTracker,
    projectBaseType: ProjectBaseType,
) : TutorialStateHandler {

    private val projectKind = projectBaseType.toMediaKind()
    private val projectLayout = projectBaseType.toPlaybackMode()

    override fun onEnter() {
        trackingUtil.logEvent(EditorTopBarEvents.save(projectKind, projectLayout))
        // The view model state is reset before the activity's export begins.
        editorViewModel.resetState()
        editorActivity.onExportClicked()
    }

    override fun onExit() {
        editorViewModel.updateState(EditorFocus.OverlayFocus)
        // Unlike save and back, this event carries only the project kind.
        trackingUtil.logEvent(EditorTopBarEvents.detailSettings(projectKind))
    }

    override fun onTransition(fromState: EditorFocus) {
        // Only root or toolbar focus leads to leaving the editor. From any other focus the state
        // is just reset: nothing is logged and the activity stays open.
        if (fromState !is EditorFocus.RootFocus && fromState !is EditorFocus.ToolbarFocus) {
            editorViewModel.resetState()
            return
        }
        trackingUtil.logEvent(EditorTopBarEvents.back(projectKind, projectLayout))
        // With unsaved changes, finishing is deferred to the discard confirmation's callback.
        // Without them, the activity finishes at once.
        if (editorViewModel.hasUnsavedChanges()) {
            editorActivity.snackbarHelper.show(
                DialogState.ConfirmDiscard(onConfirm = { editorActivity.finish() })
            )
            return
        }
        editorActivity.finish()
    }

    override fun onDismiss() {
        editorActivity.openNavigatorWithProject()
    }
}
