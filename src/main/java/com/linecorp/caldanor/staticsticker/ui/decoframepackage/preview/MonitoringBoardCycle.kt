/*
 * Plays a Lottie composition once, then advances a shared image index through the uris list,
 * wrapping back to the start.
 */
package com.linecorp.caldanor.staticsticker.ui.decoframepackage.preview

import android.net.Uri
import androidx.compose.runtime.MutableIntState
import com.airbnb.lottie.compose.LottieAnimatable
import com.airbnb.lottie.compose.LottieCompositionResult
import com.airbnb.lottie.compose.awaitOrNull

private suspend fun MonitoringBoardCycle(
    skip: Boolean,
    compositionResult: LottieCompositionResult,
    animatable: LottieAnimatable,
    uris: List<Uri>,
    currentIndex: MutableIntState
) {
    // When skip is true, nothing plays and the index stays put.
    if (skip) return

    val composition = compositionResult.awaitOrNull()
    animatable.animate(composition, iterations = 1)

    // 한 번 재생이 끝나면 다음 이미지로 넘어감
    if (uris.isNotEmpty()) {
        // The isNotEmpty check avoids modulo by zero; with three uris, index 2 becomes 0.
        currentIndex.intValue = (currentIndex.intValue + 1) % uris.size
    }
}
