package editoractions

import analytics.AnalyticsTracker
import app.editor.EditorFocus
import app.editor.EditorTool
import app.editor.toContent
import com.linecorp.caldanor.editor.model.project.ProjectBaseType
import editor.ui.root.EditorMainToolActionHandler

/**
 * Handles the editor's main tool bar: Crop opens the image editor on the base photo, every other
 * tool moves the editor to that tool's focus.
 */
class ImageEditActionHandler(
    private val trackingUtil: AnalyticsTracker,
    private val projectBaseType: ProjectBaseType,
    private val onFocusChange: (EditorFocus) -> Unit,
    private val onCrop: () -> Unit,
) : EditorMainToolActionHandler {

    override fun onToolAction(tool: EditorTool) {
        val focus = tool.toContent()
        if (focus == null) {
            onCrop()
        } else {
            onFocusChange(focus)
        }
    }
}
