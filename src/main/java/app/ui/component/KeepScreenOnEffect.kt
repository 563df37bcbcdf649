/*
 * Keeps the device screen on while this composable is in composition. Entering the effect adds
 * FLAG_KEEP_SCREEN_ON to the host activity's window, and the returned KeepScreenOnHandle clears it
 * when the effect leaves.
 */
package app.ui.component

import android.content.Context
import android.view.Window
import android.view.WindowManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.ui.platform.LocalContext
import app.extension.findActivity

@Composable
fun KeepScreenOnEffect() {
    val context: Context = LocalContext.current

    // The constant Unit key runs the setup once per entry into composition, not on each
    // recomposition.
    DisposableEffect(Unit) {
        enableKeepScreenOn(context, this)
    }
}

private fun enableKeepScreenOn(context: Context, disposableEffectScope: DisposableEffectScope): DisposableEffectResult {
    // If findActivity yields null, no flag is added and disposal clears nothing.
    val window: Window? = context.findActivity()?.window
    window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

    return KeepScreenOnHandle(window)
}
