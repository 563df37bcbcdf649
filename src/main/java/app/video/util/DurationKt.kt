package app.video.util

import android.content.Context
import java.util.concurrent.TimeUnit
import kotlin.math.ceil
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import video.R

/**
 * Converts this time value from one [TimeUnit] to another.
 *
 * @param from The current [TimeUnit] of the value.
 * @param to The desired [TimeUnit] for the result.
 * @return The converted time value.
 */
fun Long.convertTime(from: TimeUnit, to: TimeUnit): Long {
    // A matching unit returns the value unchanged; TimeUnit.convert truncates and saturates at
    // Long bounds on overflow.
    return if (from == to) this else to.convert(this, from)
}

/**
 * Formats this duration in microseconds into a string, rounding up to the next second
 * if the fractional part is at least 0.95 seconds.
 *
 * @param context Used to resolve the format strings.
 * @return A formatted string representing the duration.
 */
fun Long.formatDuration(context: Context): String {
    val microsPerSecond = 1_000_000L
    // This is the sub-second remainder in microseconds, 0..999_999; a negative value gives a
    // negative remainder and is never rounded.
    val millisPart = this % microsPerSecond

    // Round up if the fractional second is very close to a full second.
    val roundedMicros = if (millisPart >= 950_000L) {
        // For example, 59_960_000 has a remainder of 960_000 and becomes 60_000_000, shown as 1
        // minute 0 seconds.
        this + (microsPerSecond - millisPart)
    } else {
        this
    }

    val totalSeconds = roundedMicros.convertTime(
        from = TimeUnit.MICROSECONDS,
        to = TimeUnit.SECONDS
    )

    // For example, 3_725 seconds gives 1 hour, 2 minutes and 5 seconds.
    val hours = totalSeconds / (60 * 60)
    val minutes = (totalSeconds - hours * (60 * 60)) / 60
    val seconds = totalSeconds - hours * (60 * 60) - minutes * 60

    return when {
        // The hours field is left out entirely when it is zero.
        hours != 0L -> context.getString(R.string.durationWithHours, hours, minutes, seconds)
        else -> context.getString(R.string.durationWithoutHours, minutes, seconds)
    }
}

fun Long.ceilMicrosToSeconds(): Long {
    val seconds = this / 1_000_000.0
    return ceil(seconds).toLong()
}

// Truncates this microsecond value to whole seconds.
inline val Long.inWholeSeconds: Duration
    get() = toDuration(DurationUnit.MICROSECONDS).inWholeSeconds.toDuration(DurationUnit.SECONDS)
