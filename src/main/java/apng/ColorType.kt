package apng

/**
 * value holds the numeric code; toString gives lowercase names.
 */
enum class ColorType(val value: Int) {
    FullColor(6),
    RGB(2), // Each pixel is an R,G,B triple.
    Indexed(3), // Each pixel is a palette index.
    Grayscale(0); // Each pixel is a grayscale sample.

    override fun toString(): String {
        return when(this) {
            FullColor -> "fullcolor"
            RGB -> "rgb"
            Indexed -> "indexed"
            Grayscale -> "grayscale"
        }
    }

    companion object {
        /**
         * Unknown codes throw, unlike BlendOp and DisposeOp, which fall back to a default.
         */
        fun fromValue(value: Int): ColorType {
            return when(value) {
                6 -> FullColor
                2 -> RGB
                3 -> Indexed
                0 -> Grayscale
                else -> throw IllegalArgumentException("The color type $value is not supported")
            }
        }
    }
}
