package app.overlay

import app.R

/** The drawables that the editor's elements show. */
object ElementDrawables {
    /** Shown in place of an element's image that failed to load. */
    val imageLoadError = R.drawable.editor_image_load_error
}
