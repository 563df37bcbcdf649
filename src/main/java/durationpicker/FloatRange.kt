/*
 * Holds a closed Float range from start to endInclusive, with both ends included.
 */
package durationpicker

private class FloatRange(
    override val start: Float,
    override val endInclusive: Float,
) : ClosedRange<Float>
