/*
 * Sends a duration in whole seconds as text under "duration_sec".
 */
package analytics2

class DurationParam(private val durationSec: Int) : EventParam {
    override val key: String = "duration_sec"
    override val value: String = durationSec.toString()
}
