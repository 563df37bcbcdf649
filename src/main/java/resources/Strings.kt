package resources

import app.R

/** The labels of the deco-frame package detail screen. */
object Strings {
    val buttonLabel = R.string.deco_frame_package_detail_create
}
