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

    var undoRedoState by mutableStateOf(UndoRedoState())
    var isShowed by mutableStateOf(true)
    var isEnabled by mutableStateOf(false)
    var onApply by mutableStateOf<() -> Unit>({ })
    var adjustLayerOrder by mutableStateOf<ToolbarButtonState?>(null)

    /** [adjustLayerOrder] 가 [ToolbarButtonState.Active] 가 아닐 때 true */
    val notActive by derivedStateOf {
        // A null button state counts as not active.
        adjustLayerOrder == null || adjustLayerOrder !is ToolbarButtonState.Active
    }

    var onClose by mutableStateOf<() -> Unit>({ })
    var onPlay by mutableStateOf<() -> Unit>({ })
    var onPause by mutableStateOf<() -> Unit>({ })

    /** The video base's apply (time range) button can be used. */
    var isApplyEnabled by mutableStateOf(true)

    /** The video base's cut-out tooltip was dismissed, so it is not shown again. */
    var isTooltipDismissed by mutableStateOf(true)

    /** Shows the previous or next photo of an animated sticker's base. */
    var onPreviousClick by mutableStateOf<() -> Unit>({ })
    var onNextClick by mutableStateOf<() -> Unit>({ })

    /** True while the layer order panel is open. */
    val isLayerPanelOpen: Boolean get() = adjustLayerOrder is ToolbarButtonState.Active

    fun setOnTimeRangeClick(onClick: () -> Unit) {
        onApply = onClick
    }

    fun setTimeRangeVisible(visible: Boolean) {
        isApplyEnabled = visible
    }

    fun setCutoutBadgeVisible(visible: Boolean) {
        isTooltipDismissed = !visible
    }

    fun setOnCutoutBadgeDismiss(onDismiss: () -> Unit) {
        onClose = onDismiss
    }

    /**
     * The tool bar shows at the editor's root; leaving it closes the layer order panel.
     */
    fun onFocusChanged(focus: EditorFocus, @Suppress("UNUSED_PARAMETER") scaffoldState: Any?) {
        isShowed = focus is EditorFocus.RootFocus || focus == EditorFocus.ToolbarFocus
        if (!isShowed && isLayerPanelOpen) {
            adjustLayerOrder = ToolbarButtonState.Enable(::toggleLayerPanel)
        }
    }

    /**
     * [hasLayers]: the project has elements to reorder, so the layer order button can be used.
     */
    fun onAlertStateChanged(hasLayers: Boolean) {
        adjustLayerOrder = when {
            !hasLayers -> ToolbarButtonState.Disabled
            isLayerPanelOpen -> ToolbarButtonState.Active(::toggleLayerPanel)
            else -> ToolbarButtonState.Enable(::toggleLayerPanel)
        }
    }

    /** The tool bar's buttons wait while a message is shown over the edit area. */
    fun onToastStateChanged(shown: Boolean) {
        busy = shown
        isEnabled = !shown
    }

    fun toggleLayerPanel() {
        adjustLayerOrder = if (isLayerPanelOpen) {
            ToolbarButtonState.Enable(::toggleLayerPanel)
        } else {
            ToolbarButtonState.Active(::toggleLayerPanel)
        }
    }
}
