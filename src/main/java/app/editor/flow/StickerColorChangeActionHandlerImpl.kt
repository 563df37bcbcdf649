/*
 * Maps colour-panel callbacks onto EditorProjectController calls that hide the bounding box, set
 * or clear the colorize colour and record the selected element, logging analytics on open and
 * close.
 */
package app.editor.flow

import app.editor2.EditorTop.TintColorSelectionModal.TintColorSelectionModalEvents
import analytics2.AnalyticsEvent
import app.editor.mapping.toMediaKind
import app.editor.mapping.toPlaybackMode
import app.editor.project.EditorProjectController
import com.linecorp.caldanor.editor.model.project.ProjectBaseType
import androidx.compose.ui.graphics.Color
import sticker.colorselect.ColorPickerListener

/**
 * Handles the callbacks of the sticker colour-change panel.
 */
internal class StickerColorChangeActionHandlerImpl(
    private val editorProjectController: EditorProjectController,
    private val projectBaseType: ProjectBaseType,
    private val log: (AnalyticsEvent) -> Unit,
) : ColorPickerListener {
    /**
     * Both tags are derived once from the project type.
     */
    private val eventCategory = projectBaseType.toMediaKind()
    private val eventAction = projectBaseType.toPlaybackMode()

    override fun onOpen() {
        log(
            TintColorSelectionModalEvents.save(
                mediaType = eventCategory,
                stickerType = eventAction,
            ),
        )
    }

    override fun onClose() {
        editorProjectController.hideBoundingBox()
        // The tint is cleared with null before the selected element is recorded.
        editorProjectController.setColorizeColor(null)
        editorProjectController.recordSelectedElement()
        log(
            TintColorSelectionModalEvents.clear(
                mediaType = eventCategory,
                stickerType = eventAction,
            ),
        )
    }

    override fun onColorSelected(color: Long, isFromDefaultColorList: Boolean) {
        // Default-list picks also hide the box and record the element; other picks only set the
        // colour, so nothing is recorded for them.
        if (isFromDefaultColorList) {
            editorProjectController.hideBoundingBox()
            // Compose reads the Long as packed ARGB, so 0xFFFF0000 is opaque red.
            editorProjectController.setColorizeColor(Color(color))
            editorProjectController.recordSelectedElement()
        } else {
            editorProjectController.setColorizeColor(Color(color))
        }
    }

    override fun onClear() {
        editorProjectController.hideBoundingBox()
    }

    override fun onReset() {
        editorProjectController.recordSelectedElement()
    }
}
