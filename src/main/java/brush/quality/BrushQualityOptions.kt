package brush.quality

import output.OutputQuality
import output.OutputSmoothness

/**
 * Interprets this quality as whether an adaptive palette should be used.
 */
fun OutputQuality.useAdaptivePalette(): Boolean = when (this) {
    // The when has no else branch, so adding a quality constant will not compile until it is
    // mapped here.
    OutputQuality.High,
    OutputQuality.Medium -> true

    OutputQuality.Low -> false
}

/**
 * Interprets this quality as whether dithering should be applied.
 *
 * Only high quality uses dithering.
 */
fun OutputQuality.useDither(): Boolean = when (this) {
    OutputQuality.High -> true
    OutputQuality.Medium,
    OutputQuality.Low -> false
}

/**
 * Maps this smoothness to a sample count: 20 for high, 10 for medium, 5 for low.
 */
fun OutputSmoothness.maxSamples(): Int = when (this) {
    // Every smoothness must map to a count; for example, Medium gives 10 samples.
    OutputSmoothness.High -> 20
    OutputSmoothness.Medium -> 10
    OutputSmoothness.Low -> 5
}
