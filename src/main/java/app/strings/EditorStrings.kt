package app.strings

import app.R

/** The editor's step labels of the frame tools' tutorial. */
object EditorStrings {
    val changeDurationStep = R.string.editor_tutorial_change_duration_step
    val reorderFrameStep = R.string.editor_tutorial_reorder_frame_step
    val adjustImageStep = R.string.editor_tutorial_adjust_image_step
    val addImageStep = R.string.editor_tutorial_add_image_step
}
