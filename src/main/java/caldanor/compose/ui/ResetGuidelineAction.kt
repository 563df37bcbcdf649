/*
 * Click handler that sets shouldShowZenreTiaGuideline back to true, re-enabling that show-once
 * flag, and then confirms with a short toast.
 */
package caldanor.compose.ui

import android.content.Context
import android.widget.Toast
import app.prefs.AppPreferences

internal class ResetGuidelineAction(
    private val prefs: AppPreferences, private val context: Context
) : () -> Unit {

    override fun invoke(): Unit = resetGuidelineFlag()

    fun resetGuidelineFlag() {
        prefs.shouldShowZenreTiaGuideline = true
        Toast.makeText(context, "reset successfully", Toast.LENGTH_SHORT).show()
    }
}
