package editor.font2

import app.imagesource.TextAlignment
import com.linecorp.caldanor.editor.element.project.TextStyleElement
import com.linecorp.caldanor.model.Font
import editor.font.EditorFontOption
import app.editor.TextEditMode

/**
 * Handles text updates and interactions for the editor.
 */
interface EditTextActions {
    
    /**
     * Add a new text.
     * @param text The initial text content
     * @return The created TextStyleElement
     */
    fun addText(text: String): TextStyleElement

    /**
     * Update text content by ID.
     * @param targetId The ID of the text
     * @param text The new text content
     * @return The updated TextStyleElement
     */
    fun updateText(targetId: String, text: String): TextStyleElement?

    /**
     * Update the text state.
     * @param editTextState the new text state
     */
    fun updateTextState(editTextState: TextEditMode)

    /**
     * Apply a new font.
     */
    fun applyFont(font: Font)

    /**
     * Select text by ID.
     */
    fun selectText(targetId: String)

    /**
     * Deselect all texts.
     */
    fun deselectAll()

    /**
     * Lock text by ID.
     */
    fun lockText(targetId: String)

    /**
     * Set text alignment for a text.
     */
    fun setTextAlignment(targetId: String, alignment: TextAlignment): TextStyleElement?

    fun setFontOption(targetId: String, editorFontOption: EditorFontOption)

    /**
     * Sets the color of the part of the text that editTextColorType selects. The text is found by
     * targetId, and the color is passed as a Long.
     */
    fun setTextColor(targetId: String, editTextColorType: ColorTarget, color: Long)

    /**
     * Like setTextColor, but for the border. editTextColorType selects which ColorTarget receives
     * the color.
     */
    fun setBorderColor(targetId: String, editTextColorType: ColorTarget, color: Long)

    /**
     * borderWidthPx is a width in pixels.
     */
    fun setBorderWidth(targetId: String, borderWidthPx: Float)

    /**
     * Takes only an ID and returns nothing, unlike updateText and setTextAlignment.
     */
    fun removeText(targetId: String)

    /**
     * Finish all text editing operations.
     */
    fun finishEditing()

    /**
     * Takes no target ID.
     */
    fun undo()
}
