/*
 * Plays a Lottie animation from its current progress to the end of the segment it falls in, then
 * sets a shared completed flag. The segments end at 0.5 and 1.
 */
package com.linecorp.caldanor.staticsticker.ui.decoframepackage.preview

import androidx.compose.runtime.MutableState
import com.airbnb.lottie.compose.LottieAnimatable
import com.airbnb.lottie.compose.LottieCompositionResult
import com.airbnb.lottie.compose.LottieClipSpec
import com.airbnb.lottie.compose.awaitOrNull

private suspend fun MonitoringBoardProgress(
    active: Boolean,
    compositionResult: LottieCompositionResult,
    animatable: LottieAnimatable,
    completed: MutableState<Boolean>
) {
    if (!active) return

    val composition = compositionResult.awaitOrNull()
    // The progress is read before animating, so it becomes the start of the clip.
    val current = animatable.progress
    // 현재 진행 위치에서 해당 구간의 끝까지 재생
    val end = when (current) {
        in 0.1f..0.4f -> 0.5f
        in 0.6f..1f -> 1f
        else -> null
    }

    // Progress outside both ranges, such as 0.05 or 0.5, gives null and skips playback. For
    // example, 0.3 plays from 0.3 to 0.5.
    end?.let {
        // continueFromPreviousAnimate carries on from the prior animate call rather than
        // resetting.
        animatable.animate(
            composition = composition,
            clipSpec = LottieClipSpec.Progress(current, it),
            iterations = 1,
            continueFromPreviousAnimate = true
        )
    }
    // This is set even when no segment played.
    completed.value = true
}
