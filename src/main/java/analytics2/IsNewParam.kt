/*
 * Sends the flag as "true" or "false" under key "is_new".
 */
package analytics2

class IsNewParam(private val isNew: Boolean): EventParam {
    override val key: String = "is_new"
    override val value: String = isNew.toString()
}
