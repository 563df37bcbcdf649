/*
 * Hides the interaction hint and calls onDismiss, but only once the Lottie animation is at its end
 * and its composition has loaded; in every other case it does nothing.
 */
package mivodex

import androidx.compose.runtime.MutableState
import com.airbnb.lottie.compose.LottieAnimationState
import com.airbnb.lottie.compose.LottieCompositionResult

class HintDismissCoroutine(
    private val animationState: LottieAnimationState,
    private val compositionResult: LottieCompositionResult,
    private val onDismiss: () -> Unit,
    private val hintShown: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        if (animationState.isAtEnd && compositionResult.isComplete) {
            hintShown.value = false
            onDismiss()
        }
    }
}
