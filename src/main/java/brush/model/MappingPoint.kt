/*
 * An input/output float pair, the element type of InputConfig2 mapping lists.
 */
package brush.model

data class MappingPoint(
    val input: Float,
    val output: Float
)
