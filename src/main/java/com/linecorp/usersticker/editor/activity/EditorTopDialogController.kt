/*
 * Opens one of three top dialogs through the shared dialog state. Each dialog gets a button action
 * that logs an analytics event tagged with the media kind and playback mode derived from the
 * project type. Only the file-too-large dialog's action also changes the editor state.
 */
package com.linecorp.usersticker.editor.activity

import analytics.AnalyticsTracker
import com.linecorp.usersticker.editor.model.project.ProjectBaseType
import app.dialog.Dialog2
import app.dialog.EditorTopDialogState
import app.editor3.EditorViewModel
import events.EditorEvent
import app.editor.EditorFocus
import mapping.toMediaKind
import mapping.toPlaybackMode

/**
 * Shows the editor top dialogs and logs their events.
 */
class EditorTopDialogController(
    private val editorTopDialogState: EditorTopDialogState,
    private val editorViewModel: EditorViewModel,
    private val projectBaseType: ProjectBaseType,
    private val trackingUtil: AnalyticsTracker
) {
    /**
     * Both tags are computed once at construction, so every event from this controller carries the
     * same pair.
     */
    private val projectLabel = projectBaseType.toMediaKind()
    private val projectIcon = projectBaseType.toPlaybackMode()

    fun showDeleteDialog() {
        // The editor focus moves to the overlay before the event is logged.
        val action = {
            editorViewModel.updateState(EditorFocus.OverlayFocus)
            trackingUtil.log(EditorEvent.Dialog.Button.fileTooLarge(projectLabel, projectIcon))
        }

        editorTopDialogState.show(
            Dialog2.GeneratedFileTooLarge(action)
        )
    }

    fun showShareDialog() {
        val action = {
            trackingUtil.log(EditorEvent.Dialog.Button.generationError(projectLabel, projectIcon))
        }

        editorTopDialogState.show(
            Dialog2.GenerationError(action)
        )
    }

    fun showExportDialog() {
        val action = {
            trackingUtil.log(EditorEvent.Dialog.Button.missingContent(projectLabel, projectIcon))
        }

        editorTopDialogState.show(
            Dialog2.MissingContent(action)
        )
    }
}
