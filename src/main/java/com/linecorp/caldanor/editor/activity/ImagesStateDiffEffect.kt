/*
 * Compares the image focus state kept in the holder with a new one and returns the editor to root
 * focus when selection or list visibility changes. It then starts or pauses playback when the
 * image list changes, and finally stores the new state. The read at the start and the write at the
 * end must stay in that order, so each run diffs against the state stored by the previous run.
 */
package com.linecorp.caldanor.editor.activity

import androidx.compose.runtime.MutableState
import com.linecorp.caldanor.editor.element.project.ImageProjectView
import app.editor.EditorFocus
import app.editor.ImageFocusUiState

class ImagesStateDiffEffect(
    private val newState: ImageFocusUiState?,
    private val activity: EditorActivity,
    private val imageProjectView: ImageProjectView,
    private val stateHolder: MutableState<ImageFocusUiState?>,
) {
    fun run() {
        val oldState = activity.readImageFocusState(stateHolder)
        // The focus checks need both states; if either is null, only the playback and storage
        // steps below run.
        if (oldState != null && newState != null) {
            fun switchToRootFocus() {
                activity.getEditorViewModelOf().updateState(EditorFocus.RootFocus())
            }
            // Leave the image focus when the selection changed and an earlier image is no longer selected.
            if (oldState.selectedUris() != newState.selectedUris()) {
                // Everything selected counts as a change outright; otherwise, old URIs [a, b, c]
                // with new selection [a, b] leave c unselected, so focus returns to root.
                val selectionChanged = when (newState.isAllSelected()) {
                    true -> true
                    false -> {
                        val unselectedImages = oldState.uris() - newState.selectedUris()
                        unselectedImages.isNotEmpty()
                    }
                }
                if (selectionChanged) {
                    switchToRootFocus()
                }
            }
            val isNoLongerFocused = oldState.isSelectedListVisible() && !newState.isSelectedListVisible()
            // Requires the URI list to be unchanged, so a visibility drop that comes with a
            // different list does not switch focus here; root focus may be set twice in one run.
            if (isNoLongerFocused && oldState.uris() == newState.uris()) {
                switchToRootFocus()
            }
        }
        // The comparison is null-aware, so going from null to a state or back counts as a change,
        // and a null new state always pauses.
        if (oldState?.uris() != newState?.uris()) {
            if (newState != null && newState.isAllSelected()) {
                imageProjectView.startPlayback()
            } else {
                imageProjectView.pausePlayback()
            }
        }
        // Stored last so the next run compares against this state.
        activity.writeImageFocusState(stateHolder, newState)
    }
}
