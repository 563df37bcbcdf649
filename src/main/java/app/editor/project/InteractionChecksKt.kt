package app.editor.project

import android.view.View
import app.editor.EditorFocus
import com.linecorp.usersticker.editor.element.TransformableElement
import com.linecorp.usersticker.editor.element.project.ImageProjectView
import com.linecorp.usersticker.editor.element.project.TransformableElementView

/**
 * Checks if there's any active interaction state.
 *
 * @return `true` if the focus is not an image focus and this is an [ImageProjectView]
 *         whose state holds active items
 */
internal fun TransformableElementView.hasActiveState(editorFocus: EditorFocus) = hasActiveStateElements(editorFocus)

/**
 * Checks if the given element is currently being interacted with inside this view.
 *
 * @param view The element to check for active interaction
 * @return `true` if the element is a direct child view of this [ImageProjectView]
 */
internal fun TransformableElementView.containsInteractingView(view: TransformableElement) = containsInteractingChild(view)

//region top level helper
private fun TransformableElementView.hasActiveStateElements(currentState: EditorFocus): Boolean {
    // Image focus always reports no active state, even for an ImageProjectView with active items.
    if (currentState is EditorFocus.ImageFocus) return false
    return this is ImageProjectView && state.activeItems().isNotEmpty()
}

/**
 * Checks if the project contains the specified child view.
 *
 * @param interactingTarget The element to search for in the project's child hierarchy
 * @return `true` if the element is a view and a direct child of this project
 */
private fun TransformableElementView.containsInteractingChild(interactingTarget: TransformableElement): Boolean {
    // indexOfChild returns -1 for anything that is not a direct child, so deeper descendants do
    // not count. A target that is not a View is always false.
    return interactingTarget is View && this is ImageProjectView && indexOfChild(interactingTarget) != -1
}
//endregion
