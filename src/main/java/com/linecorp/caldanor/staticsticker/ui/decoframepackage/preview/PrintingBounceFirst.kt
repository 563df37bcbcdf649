/*
 * Animates a Float Animatable to targets[index] over durationMillis. The easing's 1.56 control
 * point exceeds 1, so the value overshoots before settling.
 */
package com.linecorp.caldanor.staticsticker.ui.decoframepackage.preview

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween

private suspend fun PrintingBounceFirst(
    animatable: Animatable<Float, AnimationVector1D>,
    targets: List<Float>,
    index: Int,
    durationMillis: Int
) {
    // This throws if index is outside targets, and it suspends until the tween finishes or is
    // cancelled.
    animatable.animateTo(
        targetValue = targets[index],
        animationSpec = tween(
            durationMillis = durationMillis,
            easing = CubicBezierEasing(0.34f, 1.56f, 0.64f, 1f)
        )
    )
}
