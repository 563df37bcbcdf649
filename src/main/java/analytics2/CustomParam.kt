/*
 * Sends a caller-chosen key with the value "true" or "false", taken from used.
 */
package analytics2

internal class CustomParam(override val key: String, private val used: Boolean) : EventParam {
    override val value: String = used.toString()
}
