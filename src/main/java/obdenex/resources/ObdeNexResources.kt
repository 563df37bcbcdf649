package obdenex.resources

import app.R

/** The deco frame bundled with the app (id 0): its frame and mask drawables. */
object ObdeNexResources {
    val defaultFrame = R.drawable.editor_overlay_default_frame
    val defaultMask = R.drawable.editor_overlay_default_mask
}
