package app.config

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Shared fixed lengths built as kotlin.time Duration values rather than raw numbers.
 */
object TimeDurations {
    val fourSeconds = 4.toDuration(DurationUnit.SECONDS)
    val twoSeconds = 2.toDuration(DurationUnit.SECONDS)
    val oneSecond = 1.toDuration(DurationUnit.SECONDS)
    val tenMinutes = 10.toDuration(DurationUnit.MINUTES)
    /** The longest an animated sticker plays. */
    val outputDuration = fourSeconds
    /** The shortest and longest video that the camera recorder keeps. */
    val minRecordingDuration = oneSecond
    val maxRecordingDuration = tenMinutes
}
