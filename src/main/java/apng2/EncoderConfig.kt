package apng2

import apng.ColorType
import dither.DitherType

data class EncoderConfig(
    val width: Int,
    val height: Int,
    val colorType: ColorType = ColorType.FullColor,
    /**
     * Set value to true if this is the base frame in an animation.
     * This usally this means first frame in an animation.
     */
    val firstFrameInAnim: Boolean = true,
    val numberOfFrames: Int = 1,
    val loops: Int = 0,
    val ditherType: DitherType = DitherType.NoDither,

    val useParallelDither: Boolean = false,

    val useNativeIndex: Boolean = true,
    private val durationMs: Long
) {
    /**
     * Truncated even share per frame: 1000 ms over 3 frames gives 333.
     */
    private val frameDurationMs = (durationMs.toFloat() / numberOfFrames).toInt()

    fun getFrameDuration(index: Int) =
        if (index == numberOfFrames - 1) {
            // The last frame takes the remainder so durations sum exactly: 1000 - 2*333 = 334.
            durationMs - (index * frameDurationMs)
        } else {
            frameDurationMs
        }.toInt()
}
