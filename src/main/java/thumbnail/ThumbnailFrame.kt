package thumbnail

import androidx.compose.ui.graphics.ImageBitmap

/** The thumbnail of a video at [frameTime], [index] along the time line; no bitmap until it is loaded. */
data class ThumbnailFrame(
    val index: Int,
    val bitmap: ImageBitmap?,
    val frameTime: Long,
)
