/*
 * Describes tutorial steps: an Asset takes its delay and animation flag from its constructor,
 * while a Drawable keeps the defaults of 3 and not animated.
 */
package app.tutorial

sealed class TutorialStep {
    open val delayTime: Long
        get() = 3
    open val isAnimated: Boolean
        get() = false

    data class Asset(val imageName: Int, val autoScrollDelayTime: Long, val isApng: Boolean) : TutorialStep() {
        override val delayTime: Long
            get() = autoScrollDelayTime
        override val isAnimated: Boolean
            get() = isApng
    }

    data class Drawable(val imageResId: Int) : TutorialStep()
}
