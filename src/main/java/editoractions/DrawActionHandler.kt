package editoractions

import analytics2.AnalyticsEvent
import app.editor.project.EditorProjectController
import app.editor3.EditorViewModel
import com.linecorp.caldanor.editor.model.project.ProjectBaseType

/**
 * The drawing tool's actions of the editor screen.
 */
class DrawActionHandler(
    private val editorProjectController: EditorProjectController,
    private val editorViewModel: EditorViewModel,
    private val projectBaseType: ProjectBaseType,
    private val log: (AnalyticsEvent) -> Unit,
)
