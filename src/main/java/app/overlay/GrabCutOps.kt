package app.overlay

import app.R

/** The dimensions of the editor's image elements. */
object GrabCutOps {
    /** The side of a newly added image element's square. */
    val imageElementSize = R.dimen.editor_image_element_size
}
