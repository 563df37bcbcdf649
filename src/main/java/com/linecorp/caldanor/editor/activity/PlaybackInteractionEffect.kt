/*
 * With a non-null image focus state, pushes the visibility-derived interaction target to the
 * project view. It then selects the transformation target when the selected list is visible, or
 * clears the selection otherwise.
 */
package com.linecorp.caldanor.editor.activity

import androidx.compose.runtime.State
import com.linecorp.caldanor.editor.element.project.ImageProjectView
import app.editor.ElementVisibility
import app.editor.ImageFocusUiState

class PlaybackInteractionEffect(
    private val state: ImageFocusUiState?,
    private val imageProjectView: ImageProjectView,
    private val activity: EditorActivity,
    private val visibility: State<ElementVisibility>,
) {
    fun run() {
        // A null state returns before the interaction target is set, so neither the view nor the
        // selection changes.
        val state = state ?: return
        val target = toInteractionTarget(visibility)
        imageProjectView.setInteractionTarget(target)
        val isSelectedListVisible = state.isSelectedListVisible()
        activity.getEditorProjectController().apply {
            if (isSelectedListVisible) {
                selectTransformationTarget()
            } else {
                clearSelection()
            }
        }
    }
}
