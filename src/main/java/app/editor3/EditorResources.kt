package app.editor3

/** The resources that the editor's views name in code. */
object AppResources {
    val horizontalLabel = R.drawable.editor_orientation_horizontal
    val verticalLabel = R.drawable.editor_orientation_vertical
    val projectPreviewBackground = R.color.project_preview_background

    // What the layer panel shows for an element with no picture of its own.
    val editableProjectRes = R.drawable.editor_layer_drawing
    val abstractProjectRes = R.drawable.editor_layer_text
    val frameDefaultRes = R.drawable.editor_layer_frame
    val maskDefaultRes = R.drawable.editor_layer_mask

    // A shape mask's picture.
    val circleRes = R.drawable.shape_circle_mask
    val circle2Res = R.drawable.shape_circle2_mask
    val squareRes = R.drawable.shape_square_mask
    val square2Res = R.drawable.shape_square2_mask
    val rectangleRes = R.drawable.shape_rectangle_mask
    val rectangle2Res = R.drawable.shape_rectangle2_mask
    val heartRes = R.drawable.shape_heart_mask
    val heart2Res = R.drawable.shape_heart2_mask
    val starRes = R.drawable.shape_star_mask
    val jaggyRes = R.drawable.shape_jaggy_mask
}

/** The ids that the editor gives the views it makes in code. */
object ViewIds {
    val projectLayout = R.id.project_layout
}
