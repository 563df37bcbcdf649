package app.extension

import android.view.View
import kotlin.coroutines.resume
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import logging.CompositeLogger
import logging.LogTag

/**
 * Returns when the layout of this view has been laid out with a size > 0
 * or this coroutine has been cancelled.
 */
suspend fun View.awaitValidLayoutOrTimeout(
    timeout: Duration = 2.seconds
) {
    // A view that already has a size returns at once without adding a listener.
    if (width > 0 && height > 0) {
        return
    }

    // Throws TimeoutCancellationException if no non-empty layout arrives within timeout (2 s by
    // default).
    withTimeout(timeout) {
        suspendCancellableCoroutine<Unit> { continuation ->
            val layoutListener = OneShotLayoutListener(continuation)
            addOnLayoutChangeListener(layoutListener)
            // Runs on timeout or caller cancellation, so the view does not keep a listener for a
            // dead continuation.
            continuation.invokeOnCancellation { removeOnLayoutChangeListener(layoutListener) }
        }
    }
}

private class OneShotLayoutListener(
    private val continuation: CancellableContinuation<Unit>
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // Layout passes that leave width or height at zero are ignored, and the listener stays
        // registered. The isActive check avoids resuming an already cancelled wait.
        if (view.width > 0 && view.height > 0) {
            view.removeOnLayoutChangeListener(this)
            if (continuation.isActive) {
                continuation.resume(Unit)
            }
        }
    }
}

/**
 * Normal [View.performHapticFeedback] should be okay, but some devices
 * can throw a [SecurityException]
 * We're using this function to avoid the exception
 */
fun View.performHapticFeedbackSafely(feedbackConstant: Int) {
    try {
        performHapticFeedback(feedbackConstant)
    } catch (e: SecurityException) {
        CompositeLogger.error(e, LogTag.EDITOR_ERROR, "Cannot performHapticFeedback on this device")
    }
}
