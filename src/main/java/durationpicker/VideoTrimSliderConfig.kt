package durationpicker

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.min

/**
 * The look and the time scale of the video trim slider: the track shows [thumbnailCount]
 * thumbnails over at most [maxDurationUs] (4 s, the longest animated sticker), in microseconds.
 */
data class VideoTrimSliderConfig(
    val thumbnailCount: Int = 8,
    val maxDurationUs: Long = 4_000_000L,
    val thumbWidth: Dp = 16.dp,
    val timeLineWidth: Dp = 2.dp,
    val verticalPadding: Dp = 8.dp,
    val minSelectionWidth: Dp = 24.dp,
    val frameBorderWidth: Dp = 2.dp,
    val cornerRadius: Dp = 4.dp,
    val trackColor: Color = Color.DarkGray,
    val maskColor: Color = Color.Black.copy(alpha = 0.6f),
    val frameColor: Color = Color.White,
    val timeLineColor: Color = Color.Yellow,
) {
    /** How many thumbnails make one screenful of the track. */
    val thumbnailPageSize: Int get() = thumbnailCount

    /** The time between two thumbnails of a video of [durationUs]. */
    fun thumbnailIntervalUs(durationUs: Long): Float = min(durationUs, maxDurationUs).toFloat() / thumbnailCount
}
