package sharedresources

import com.linecorp.caldanor.R

/** Titles of the photo editor's options. */
object Titles {
    val opacity = R.string.imgly_option_opacity
}
