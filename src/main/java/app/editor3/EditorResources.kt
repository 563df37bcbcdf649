package app.editor3

/** The resources that the editor's views name in code. */
object AppResources {
    val horizontalLabel = R.drawable.editor_orientation_horizontal
    val verticalLabel = R.drawable.editor_orientation_vertical
    val projectPreviewBackground = R.color.project_preview_background
}

/** The ids that the editor gives the views it makes in code. */
object ViewIds {
    val projectLayout = R.id.project_layout
}
