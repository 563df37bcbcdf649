/*
 * Shows a message inside a given parent the way a toast does. The text view is built once with its
 * text, colour and padding. show() adds it centred and posts its removal after the chosen
 * duration.
 */
package toast

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

/** A short message over [parentView] on a background of colour [toastResId], gone after its duration. */
class Toaster(
    private val parentView: ViewGroup,
    private val duration: Duration,
    @ColorRes toastResId: Int,
    @StringRes textId: Int,
) {
    /**
     * Each entry's time on screen, in milliseconds.
     */
    enum class Duration(val millis: Long) { SHORT(2000), LONG(3500) }

    private val view = TextView(parentView.context).apply {
        setText(textId)
        setBackgroundColor(ContextCompat.getColor(context, toastResId))
        // These paddings are in pixels, not dp.
        setPadding(32, 16, 32, 16)
    }

    fun show() {
        parentView.addView(
            view,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER),
        )
        // The removal is posted on the view itself and runs once duration.millis has passed.
        view.postDelayed({ parentView.removeView(view) }, duration.millis)
    }
}
