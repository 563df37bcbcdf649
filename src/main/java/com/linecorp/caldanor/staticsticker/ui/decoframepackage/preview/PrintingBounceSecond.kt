/*
 * Same bounce as PrintingBounceFirst: it tweens the Animatable to targets[index] over
 * durationMillis, with an overshooting cubic-bezier easing.
 */
package com.linecorp.caldanor.staticsticker.ui.decoframepackage.preview

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween

private suspend fun PrintingBounceSecond(
    animatable: Animatable<Float, AnimationVector1D>,
    targets: List<Float>,
    index: Int,
    durationMillis: Int
) {
    // An out-of-range index throws. The call suspends until the value settles.
    animatable.animateTo(
        targetValue = targets[index],
        animationSpec = tween(
            durationMillis = durationMillis,
            easing = CubicBezierEasing(0.34f, 1.56f, 0.64f, 1f)
        )
    )
}
