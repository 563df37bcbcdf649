/*
 * Holds an x/y position plus a millisecond time delta, deltaTimeMs.
 */
package brush.model

data class BrushPoint(
    val x: Float,
    val y: Float,
    val deltaTimeMs: Long
)
