package overlay

import app.R

/** The dimensions of the elements laid over the project's base. */
object OverlayDimens {
    val boundingBoxPadding = R.dimen.editor_bounding_box_padding
}
