package apng

/** Returns `true` for [ColorType.Indexed] and [ColorType.FullColor]. Returns `false` for all other color types. */
fun ColorType.isIndexedOrFullColor(): Boolean {
    // RGB and Grayscale fall to the else branch and give false.
    return when(this) {
        ColorType.Indexed, ColorType.FullColor -> true
        else -> false
    }
}
