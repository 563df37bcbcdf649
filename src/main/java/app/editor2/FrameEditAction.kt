/*
 * Four tutorial types for frame editing, each returning its snake_case string through the
 * overridden getValue.
 */
package app.editor2

import analytics2.TutorialType

enum class FrameEditAction(private val value: String) : TutorialType {
    CHANGE_DURATION("change_duration"),
    REORDER_FRAME("reorder_frame"),
    ADJUST_IMAGE("adjust_image"),
    ADD_IMAGE("add_image"),
    ;

    override fun getValue() = value
}
