/*
 * Orientation as an event parameter: key "orientation", value "horizontal" or "vertical".
 */
package analytics2

enum class Orientation(
    private val orientation: String,
) : EventParam {
    HORIZONTAL("horizontal"),
    VERTICAL("vertical"),
    ;

    override val key = "orientation"

    override val value: String
        get() = orientation
}
