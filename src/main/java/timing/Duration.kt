package timing

import kotlin.time.Duration.Companion.milliseconds

/** Playback times in milliseconds, as the editor logs and tracks them. */
object Duration {
    /** For example 1500 gives "1.5s". */
    fun format(timeMs: Long): String = timeMs.milliseconds.toString()

    fun getSeconds(timeMs: Long): Long = timeMs / 1000
}
