package apng.decode

/**
 * How many times an ApngDrawable plays its frames: forever, as often as the file asks, or a
 * fixed count.
 */
sealed interface LoopType {
    object Infinite : LoopType

    object Auto : LoopType

    class Fixed(val count: Int) : LoopType
}
