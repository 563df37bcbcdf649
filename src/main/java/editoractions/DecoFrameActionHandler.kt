package editoractions

import analytics2.AnalyticsEvent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.editor.project.EditorProjectController
import app.mask2.MaskState
import com.linecorp.caldanor.editor.model.project.ProjectBaseType
import com.linecorp.caldanor.model.ObdeNexToolBarItem
import elleto.ObdeNexPanel
import lanmetec.ObdeNexCategoryState
import projectmapping.toMaskStyle

/**
 * The frame panel's actions in the project editor: the chosen deco frame goes over the photo as
 * the project's overlay element. The sheet (elleto.DownloadableObdeNexSheet) lists, downloads and
 * records the frames; showing, hiding and the face list need nothing more here.
 */
class DecoFrameActionHandler(
    private val editorController: EditorProjectController,
) : ObdeNexPanel {
    override val panelState: MaskState
        get() = editorController.getVideoElement().toMaskStyle()

    override fun show() {}

    override fun hide() {}

    override fun refresh() {}

    override fun reset() = editorController.removeObdeNex()

    override fun selectFace(faceIndex: Int) {}

    override fun selectItem(item: ObdeNexToolBarItem) = editorController.applyObdeNex(item)

    /** A frame can be chosen while the editor has nothing pending and the frame is not on already, new or not. */
    override fun isItemSelectable(
        isNewObdeNex: Boolean?,
        item: ObdeNexToolBarItem,
        selectedCategory: ObdeNexCategoryState
    ): Boolean = !editorController.hasPendingActions() && !panelState.isObdeNexApplied(item.obdeNexId)

    override fun setCategory(editorObdeNexCategory: ObdeNexCategoryState) {}
}

/** The editor's frame panel, built once per composition of the editor screen. */
@Composable
fun rememberDecoFrameActionHandler(
    editorProjectController: EditorProjectController,
    projectBaseType: ProjectBaseType,
    log: (AnalyticsEvent) -> Unit,
): ObdeNexPanel = remember { DecoFrameActionHandler(editorProjectController) }
