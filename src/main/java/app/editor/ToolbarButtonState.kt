/*
 * A toolbar button is disabled, or enabled or active with a click handler.
 */
package app.editor

/**
 * 툴바 버튼 상태
 */
sealed interface ToolbarButtonState {

    object Disabled : ToolbarButtonState
    data class Enable(val onClick: () -> Unit) : ToolbarButtonState
    /**
     * Active means the layer order panel is open.
     */
    data class Active(val onClick: () -> Unit) : ToolbarButtonState
}
