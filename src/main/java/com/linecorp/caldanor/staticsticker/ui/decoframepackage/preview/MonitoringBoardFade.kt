/*
 * Plays a Lottie composition once, then clears a shared pending flag so that later calls return at
 * once until the flag is set again.
 */
package com.linecorp.caldanor.staticsticker.ui.decoframepackage.preview

import androidx.compose.runtime.MutableState
import com.airbnb.lottie.compose.LottieAnimatable
import com.airbnb.lottie.compose.LottieCompositionResult
import com.airbnb.lottie.compose.awaitOrNull

private suspend fun MonitoringBoardFade(
    compositionResult: LottieCompositionResult,
    animatable: LottieAnimatable,
    pending: MutableState<Boolean>
) {
    if (!pending.value) return // 한 번만 실행

    val composition = compositionResult.awaitOrNull()
    animatable.animate(composition, iterations = 1)
    // This line runs only after animate returns, so if the coroutine is cancelled mid-play,
    // pending stays true and the next call plays again.
    pending.value = false
}
