/*
 * Reads the brush type's value on each access, under key "brush_type".
 */
package analytics2

class BrushTypeParam(private val brushType: ValueProvider) : EventParam {
    override val key: String = "brush_type"
    override val value: String get() = brushType.value
}
