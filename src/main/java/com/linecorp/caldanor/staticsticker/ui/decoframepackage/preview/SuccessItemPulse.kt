/*
 * Shrinks an Animatable to 0.9, then restores it to 1, taking 100 ms each, for a 200 ms pulse.
 */
package com.linecorp.caldanor.staticsticker.ui.decoframepackage.preview

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

private suspend fun SuccessItemPulse(animatable: Animatable<Float, AnimationVector1D>) {
    animatable.animateTo(0.9f, androidx.compose.animation.core.tween(100))
    // This starts only after the shrink completes, since animateTo suspends.
    animatable.animateTo(1f, androidx.compose.animation.core.tween(100))
}
