/*
 * Sends the given filter name unchanged under key "filter_name".
 */
package analytics2

class FilterNameParam(private val filterName: String) : EventParam {
    override val key: String = "filter_name"
    override val value: String = filterName
}
