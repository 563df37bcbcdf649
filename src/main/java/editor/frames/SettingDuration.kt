package editor.frames

import kotlin.time.Duration

/**
 * A duration paired with the image shown in its normal state.
 *
 * @property duration The duration value.
 * @property normalImageRes Drawable resource ID for the normal state image.
 */
data class SettingDuration(
    val duration: Duration,
    val normalImageRes: Int,
)
