/*
 * Holds an index, a nullable FrameImage and a timeUs value; it has no logic.
 */
package app.video.util

import graphics.FrameImage

data class VideoThumbnailUiModel(
    val index: Int,
    val frame: FrameImage?,
    val timeUs: Long
)
