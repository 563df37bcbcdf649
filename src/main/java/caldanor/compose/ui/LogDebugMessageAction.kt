/*
 * Each call writes a fixed debug message through CompositeLogger under
 * LogTag.APP_LIFECYCLE_OBSERVER. It then shows a short "done" toast on context, which appears only
 * after the log call has returned.
 */
package caldanor.compose.ui

import android.content.Context
import android.widget.Toast
import logging.CompositeLogger
import logging.LogTag

internal class LogDebugMessageAction(
    private val context: Context,
) : () -> Unit {
    private fun logDebugMessage() {
        CompositeLogger.debug(logTag = LogTag.APP_LIFECYCLE_OBSERVER, message = "This is a debug message")
        Toast.makeText(context, "done", Toast.LENGTH_SHORT).show()
    }

    override fun invoke() {
        logDebugMessage()
    }
}
