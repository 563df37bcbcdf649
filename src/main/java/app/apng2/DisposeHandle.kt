/*
 * Detaches the controller's drawable when the owning DisposableEffect leaves composition, and does
 * nothing for a null controller.
 */
package app.apng2

import androidx.compose.runtime.DisposableEffectResult

class DisposeHandle(private val animationController: ApngAnimationController?) : DisposableEffectResult {
    override fun dispose() {
        animationController?.detachDrawable()
    }
}
