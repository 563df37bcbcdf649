package editor.filter

import com.linecorp.caldanor.filter.core.Filter
import filter.FilterTheme

/**
 * What the filter (effect) sheet does: [effectHistoryHandler] holds the sheet's selection and its
 * undo and redo steps.
 */
interface FilterEditorActions {
    val effectHistoryHandler: FilterState

    /** The sheet opens: the effect now on the project becomes the selection. */
    fun reset()

    /** The sheet is finished: the selection is committed as one history step. */
    fun undo()

    /** Records the selection as a step of the sheet's own history. */
    fun redo()

    fun selectEffect(effect: Filter.Effect)

    /** Steps forward in the sheet's history. */
    fun confirm()

    fun previewEffect(effect: Filter.Effect)

    /** Clears the effect. */
    fun cancel()

    /** Steps back in the sheet's history. */
    fun close()

    fun selectCategory(effectCategory: FilterTheme)
}
