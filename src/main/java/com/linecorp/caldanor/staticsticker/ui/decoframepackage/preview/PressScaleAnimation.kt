/*
 * Runs a short press effect on a caller-supplied Animatable, scaling it down to 0.95 and back to
 * 1.
 */
package com.linecorp.caldanor.staticsticker.ui.decoframepackage.preview

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

internal class PressScaleAnimation(
    private val width: Animatable<Float, AnimationVector1D>,
) {
    // Shrinks slightly, then returns to full size.
    suspend fun run() {
        // Each animateTo suspends until it finishes, so the steps run in order and take about 300
        // ms in total.
        width.animateTo(0.95f, tween(150))
        width.animateTo(1f, tween(150))
    }
}
