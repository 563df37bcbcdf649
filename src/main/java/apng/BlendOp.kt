package apng

/** Blend operations used to compose the pixel colors. */
enum class BlendOp(val value: Int) {
    Source(0),

    Over(1);

    companion object {
        /**
         * Every code other than 1 falls back to Source, so this never throws.
         */
        fun fromValue(value: Int): BlendOp {
            return when(value) {
                1 -> Over
                else -> Source
            }
        }
    }
}
