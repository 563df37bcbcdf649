package editoractions

import android.content.Context
import analytics2.AnalyticsEvent
import animated.AnimatedEditorViewModel
import app.editor.project.EditorProjectController
import app.editor3.EditorViewModel
import com.linecorp.caldanor.editor.model.project.ProjectBaseType
import com.linecorp.caldanor.model.StickerType
import kotlinx.coroutines.CoroutineScope

/**
 * The animated sticker actions of the editor screen.
 */
class AnimationActionHandler(
    private val context: Context,
    private val editorProjectController: EditorProjectController,
    private val editorViewModel: EditorViewModel,
    private val animatedEditorViewModel: AnimatedEditorViewModel,
    private val scope: CoroutineScope,
    private val projectBaseType: ProjectBaseType,
    private val log: (AnalyticsEvent) -> Unit,
    private val stickerType: StickerType,
)
