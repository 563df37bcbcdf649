/*
 * Five tutorial types for the editor, each returning its snake_case string through the overridden
 * getValue.
 */
package app.editor2

import analytics2.TutorialType

enum class EditorAction(private val value: String) : TutorialType {
    SCROLL_TOOLBAR("scroll_toolbar"),
    UNDO_REDO("undo_redo"),
    REORDER_LAYER("reorder_layer"),
    ADJUST_IMAGE("adjust_image"),
    NEXT("next"),
    ;

    override fun getValue() = value
}
