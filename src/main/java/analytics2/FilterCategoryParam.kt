/*
 * Sends the given filter category name unchanged under key "filter_category".
 */
package analytics2

class FilterCategoryParam(private val filterCategoryName: String) : EventParam {
    override val key: String = "filter_category"
    override val value: String = filterCategoryName
}
