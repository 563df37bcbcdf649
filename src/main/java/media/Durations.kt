package media

import android.content.Context
import app.video.util.formatDuration
import kotlin.time.Duration
import kotlin.time.Duration.Companion.microseconds

/** A time in microseconds as a [Duration]. */
fun microsToDuration(micros: Long): Duration = micros.microseconds

/** A playback position in microseconds as the screens show it ("0:03"). */
fun formatPlaybackTime(micros: Long, context: Context): String = micros.formatDuration(context)
