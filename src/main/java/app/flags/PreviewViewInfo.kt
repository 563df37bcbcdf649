package app.flags

import android.util.Size
import c5.d_2

/**
 * Groups the preview size with d_2 so both travel as one value.
 */
data class PreviewViewInfo(
    val previewSize: Size,
    val density: d_2,
)
