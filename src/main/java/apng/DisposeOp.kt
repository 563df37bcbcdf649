package apng

/** Disposal operation used to dispose the output buffer before the next frame. */
enum class DisposeOp(val value: Int) {
    /** Leave the buffer in place. */
    None(0),

    /** Clear the frame region to [0, 0, 0, 0] (transparent black => alpha = 0). */
    Background(1),

    /** Reset the frame region to the previous contents. */
    Previous(2);

    companion object {
        /**
         * Any code other than 1 or 2, including out-of-range ones, maps to None instead of
         * throwing.
         */
        fun fromValue(value: Int): DisposeOp {
            return when(value) {
                1 -> Background
                2 -> Previous
                else -> None
            }
        }
    }
}
