/*
 * Clears FLAG_KEEP_SCREEN_ON on the stored window when Compose disposes the effect, and does
 * nothing if the window is null.
 */
package app.ui.component

import android.view.Window
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult

class KeepScreenOnHandle(
    private val window: Window?
) : DisposableEffectResult {
    override fun dispose() {
        window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
