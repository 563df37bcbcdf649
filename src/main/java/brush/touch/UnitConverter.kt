package brush.touch

/**
 * BrushStrokeController only hands this to ColoredBrushStroke and never calls it itself.
 */
interface UnitConverter {
    /**
     * Converts [dp] to pixels.
     */
    fun toPx(dp: Float): Float

    /**
     * Converts [px] to density-independent pixels.
     */
    fun toDp(px: Float): Float
}
