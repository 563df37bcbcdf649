/*
 * Third copy of the bounce: it moves the Animatable to targets[index] over durationMillis,
 * overshooting through the 1.56 easing control point.
 */
package com.linecorp.caldanor.staticsticker.ui.decoframepackage.preview

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween

private suspend fun PrintingBounceThird(
    animatable: Animatable<Float, AnimationVector1D>,
    targets: List<Float>,
    index: Int,
    durationMillis: Int
) {
    // The call suspends until done, and an index beyond targets throws.
    animatable.animateTo(
        targetValue = targets[index],
        animationSpec = tween(
            durationMillis = durationMillis,
            easing = CubicBezierEasing(0.34f, 1.56f, 0.64f, 1f)
        )
    )
}
