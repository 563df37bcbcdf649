/*
 * Routes text-editing actions from the text and font UI to the project controller and the editor
 * view model. Edits go through editTextWithDefaults. Color and border-width changes from
 * setTextColor and setBorderWidth pass endAction = false, while the other edits leave endAction at
 * the call's default. The borderStarted flag makes the first border-width change after creation or
 * removeText deselect the element first. Several callbacks only log input-text or font-list
 * analytics events, tagged with kind and mode derived once from the project base type.
 */
package app.editor.flow

import app.editor2.EditorTop.InputTextModal.InputTextModalEvents
import app.editor2.EditorTop.FontListModal.FontListModalEvents
import analytics2.AnalyticsEvent
import app.editor.TextEditMode
import app.editor.mapping.toMediaKind
import app.editor.mapping.toPlaybackMode
import app.editor.project.EditorProjectController
import app.editor3.EditorViewModel
import app.imagesource.TextAlignment
import com.linecorp.caldanor.editor.element.project.TextStyleElement
import com.linecorp.caldanor.editor.model.project.ProjectBaseType
import com.linecorp.caldanor.model.Font
import editor.font.EditorFontOption
import editor.font2.ColorTarget
import editor.font2.EditTextActions

class TextEditPresenter(
    private val editorController: EditorProjectController,
    private val projectBaseType: ProjectBaseType,
    private val editorViewModel: EditorViewModel,
    private val log: (AnalyticsEvent) -> Unit,
) : EditTextActions {

    private val projectKind = projectBaseType.toMediaKind()
    private val projectLayout = projectBaseType.toPlaybackMode()
    /**
     * Set by the first border-width change and cleared only by removeText, so later width changes
     * skip the deselect step until then.
     */
    private var borderStarted = false

    override fun finishEditing() {
        log(InputTextModalEvents.cancel(projectKind, projectLayout))
    }

    override fun removeText(targetId: String) {
        // Clearing the flag makes the next border-width change deselect again. The element is then
        // recorded just as selectText does.
        borderStarted = false
        editorController.recordTextElement(targetId)
    }

    override fun undo() {
        // Only logs the font list close event; nothing is reverted here.
        log(FontListModalEvents.close(projectKind, projectLayout))
    }

    override fun selectText(targetId: String) {
        editorController.recordTextElement(targetId)
    }

    override fun applyFont(font: Font) {
        // Only logs a download event with the font's id; the controller is not touched here.
        log(FontListModalEvents.fontDownload(font.id.toInt(), projectKind, projectLayout))
    }

    override fun addText(text: String): TextStyleElement =
        editorController.addText(text)

    override fun deselectAll() {
        log(InputTextModalEvents.finish(projectKind, projectLayout))
    }

    override fun setTextAlignment(targetId: String, alignment: TextAlignment) =
        editorController.editTextWithDefaults(targetId = targetId, alignment = alignment)

    override fun setTextColor(targetId: String, editTextColorType: ColorTarget, color: Long) {
        // Same color mapping as setBorderColor, but every branch passes endAction = false.
        when (editTextColorType) {
            ColorTarget.Text -> editorController.editTextWithDefaults(
                targetId = targetId, textStyle = color, endAction = false
            )
            ColorTarget.Background -> editorController.editTextWithDefaults(
                targetId = targetId, backgroundColorStyle = color, endAction = false
            )
            ColorTarget.Border -> editorController.editTextWithDefaults(
                targetId = targetId, borderColorStyle = color, endAction = false
            )
        }
    }

    override fun setBorderWidth(targetId: String, borderWidthPx: Float) {
        // Only the first call since creation or removeText deselects the target. For widths 2f,
        // 4f, 6f in a row, the deselect happens only before 2f. Every call edits with endAction =
        // false.
        if (!borderStarted) {
            borderStarted = true
            editorController.deselectElement(targetId)
        }
        editorController.editTextWithDefaults(
            targetId = targetId, borderWidth = borderWidthPx, endAction = false
        )
    }

    override fun updateText(targetId: String, text: String) =
        editorController.editTextWithDefaults(targetId = targetId, text = text)

    override fun setBorderColor(targetId: String, editTextColorType: ColorTarget, color: Long) {
        // Despite its name, this handles all three color targets like setTextColor. The only
        // difference is that endAction is left at its default.
        when (editTextColorType) {
            ColorTarget.Text -> editorController.editTextWithDefaults(
                targetId = targetId, textStyle = color
            )
            ColorTarget.Background -> editorController.editTextWithDefaults(
                targetId = targetId, backgroundColorStyle = color
            )
            ColorTarget.Border -> editorController.editTextWithDefaults(
                targetId = targetId, borderColorStyle = color
            )
        }
    }

    override fun setFontOption(targetId: String, editorFontOption: EditorFontOption) {
        // The font edit happens before the font item event is logged.
        editorController.editTextWithDefaults(targetId = targetId, font = editorFontOption)
        log(FontListModalEvents.fontItem(projectKind, projectLayout))
    }

    override fun updateTextState(editTextState: TextEditMode) =
        editorViewModel.updateEditTextState(editTextState)

    override fun lockText(targetId: String) =
        editorController.deselectElement(targetId)
}
