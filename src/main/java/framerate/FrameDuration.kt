package framerate

import kotlin.time.Duration.Companion.seconds
import timespan.TimeSpan

/** The lengths an animated sticker can play for: one to four seconds. */
enum class FrameDuration(private val seconds: Int) {
    OneSec(1), TwoSec(2), ThreeSec(3), FourSec(4);

    fun toTimeSpan(): TimeSpan = seconds.seconds
}
