package app.overlay

import app.R

/** The images a deco frame falls back to when its project file names none of its own. */
object OverlayDefaults {
    val defaultFrameResId = R.drawable.editor_overlay_default_frame
    val defaultMaskResId = R.drawable.editor_overlay_default_mask
}
