package app.apng2

/**
 * Repeat's repeatCount is passed unchanged to LoopType.Fixed.
 */
sealed interface AnimationType {
    object Once : AnimationType
    object Started : AnimationType
    object Stopped : AnimationType
    object Preview : AnimationType
    class Repeat(val repeatCount: Int) : AnimationType
}
