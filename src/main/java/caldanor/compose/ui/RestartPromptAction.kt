/*
 * Each call stores the Boolean returned by flagState.toggleFlagValue() into
 * prefs.shouldForceInferredUserCounterBeJapanForDebug and then shows a short toast on context.
 * Because the preference is assigned first, it is already set by the time the prompt appears.
 */
package caldanor.compose.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import app.prefs.AppPreferences

internal class RestartPromptAction(
    private val prefs: AppPreferences,
    private val flagState: MutableState<Boolean>,
    private val context: Context,
) : () -> Unit {
    private fun restartPrompt() {
        prefs.shouldForceInferredUserCounterBeJapanForDebug = flagState.toggleFlagValue()
        // Asks the user to restart the app so the change takes effect.
        Toast.makeText(context, "アプリを再起動してください。", Toast.LENGTH_SHORT).show()
    }

    override fun invoke() {
        restartPrompt()
    }
}
