/*
 * Click handler that sets shouldShowOnDeviceAiSurveyDialog back to true, re-enabling that
 * show-once flag, and then confirms with a short toast.
 */
package caldanor.compose.ui

import android.content.Context
import android.widget.Toast
import app.prefs.AppPreferences

internal class ResetSurveyAction(
    private val prefs: AppPreferences,
    private val context: Context
) : () -> Unit {

    override fun invoke(): Unit = resetSurveyFlag()

    fun resetSurveyFlag() {
        prefs.shouldShowOnDeviceAiSurveyDialog = true
        Toast.makeText(context, "reset successfully", Toast.LENGTH_SHORT).show()
    }
}
