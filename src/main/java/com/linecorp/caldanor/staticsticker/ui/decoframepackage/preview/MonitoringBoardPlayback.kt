/*
 * Either plays a loaded Lottie composition once or rests it on its first frame, chosen by a shared
 * playThrough flag.
 */
package com.linecorp.caldanor.staticsticker.ui.decoframepackage.preview

import androidx.compose.runtime.MutableState
import com.airbnb.lottie.compose.LottieAnimatable
import com.airbnb.lottie.compose.LottieCompositionResult

private suspend fun MonitoringBoardPlayback(
    compositionResult: LottieCompositionResult,
    animatable: LottieAnimatable,
    playThrough: MutableState<Boolean>
) {
    // This reads the current value instead of suspending, so nothing happens while the composition
    // is still loading or has failed.
    val composition = compositionResult.value ?: return
    if (playThrough.value) {
        animatable.animate(composition, iterations = 1)  // 한 번 재생
    } else {
        animatable.snapTo(composition, progress = 0f)   // 첫 프레임으로 이동
    }
}
