package app.editor

import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * 에디터 툴바 상태
 */
data class EditorAreaToolBarState(
    val onUndo: () -> Unit,
    val onRedo: () -> Unit,
) {
    /**
     * These properties sit outside the constructor, so data-class equals, hashCode and copy ignore
     * them. Writes trigger recomposition of readers.
     */
    var busy by mutableStateOf(false)

    var panelState by mutableStateOf(UndoRedoState())
    var visible by mutableStateOf(true)
    var enabled by mutableStateOf(false)
    var onApply by mutableStateOf<() -> Unit>({ })
    var buttonState by mutableStateOf<ToolbarButtonState?>(null)

    /** [buttonState] 가 [ToolbarButtonState.Active] 가 아닐 때 true */
    val notActive by derivedStateOf {
        // A null button state counts as not active.
        buttonState == null || buttonState !is ToolbarButtonState.Active
    }

    var onCancel by mutableStateOf<() -> Unit>({ })
    var onCopy by mutableStateOf<() -> Unit>({ })
    var onPaste by mutableStateOf<() -> Unit>({ })
}
