package elleto

import app.mask2.MaskState
import com.linecorp.caldanor.model.ObdeNexToolBarItem
import lanmetec.ObdeNexCategoryState

interface ObdeNexPanel {
    val panelState: MaskState
    fun show()
    fun hide()
    fun refresh()
    fun reset()
    fun selectFace(faceIndex: Int)
    fun selectItem(item: ObdeNexToolBarItem)
    /**
     * isNewObdeNex is nullable, so implementations must also decide the result when it is
     * unknown.
     */
    fun isItemSelectable(
        isNewObdeNex: Boolean?,
        item: ObdeNexToolBarItem,
        selectedCategory: ObdeNexCategoryState
    ): Boolean

    fun setCategory(editorObdeNexCategory: ObdeNexCategoryState)
}
