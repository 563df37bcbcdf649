/*
 * Shows a styled TextView inside the parent view and removes it after the chosen duration, using a
 * single runnable posted on that view as the timer.
 */
package snackbar

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * A message with an icon at the bottom of [parent] (a FrameLayout-like container) for its duration;
 * a dismissible one also closes when tapped.
 */
class CustomSnackbar(
    private val parent: View,
    private val duration: Duration,
    @DrawableRes iconResId: Int,
    @StringRes messageResId: Int,
    dismissible: Boolean,
) {
    enum class Duration(val millis: Long) { SHORT(1500), LONG(2750) }

    private val dismissRunnable = Runnable { dismiss() }

    private val view = TextView(parent.context).apply {
        setText(messageResId)
        setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0)
        setBackgroundColor(Color.argb(230, 40, 40, 40))
        setTextColor(Color.WHITE)
        setPadding(32, 24, 32, 24)
        if (dismissible) setOnClickListener { dismiss() }
    }

    fun show() {
        // The view is added only once, so calling show again while it is visible keeps a single
        // copy. The parent must be a ViewGroup, or the cast throws.
        if (view.parent == null) {
            (parent as ViewGroup).addView(
                view,
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM),
            )
        }
        // Clearing the pending dismiss first restarts the timer. For example, a LONG snackbar
        // shown again after 2 seconds stays 2750 ms from the second call.
        view.removeCallbacks(dismissRunnable)
        view.postDelayed(dismissRunnable, duration.millis)
    }

    fun dismiss() {
        (view.parent as? ViewGroup)?.removeView(view)
    }
}
