/*
 * Enum parameter whose constants send key "source" with the value "adjustmentModal" or
 * "filterModal".
 */
package analytics2

// Event Parameter enums
enum class ModalSource(private val modalSource: String) : EventParam {
    ADJUSTMENT_MODAL("adjustmentModal"),
    FILTER_MODAL("filterModal"),
    ;

    override val key: String = "source"
    override val value: String = modalSource
}
