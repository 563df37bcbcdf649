/*
 * Shows short or chosen-length toasts from a Context or Fragment, including one built from a
 * message template with its placeholder removed.
 */
package app.extension

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import app.resources.R.string as StringIds

fun Context.getParenthesizedString(): String {
    // Drops a trailing "(%1$s)" placeholder. A template without it is returned unchanged.
    return getString(StringIds.messageTemplate).removeSuffix("(%1\$s)")
}

fun Context.showToast(
    @StringRes text: Int
): Toast {
    return Toast.makeText(
        /* context = */ this,
        /* resId = */ text,
        /* duration = */ Toast.LENGTH_SHORT
    ).apply {
        show()
    }
}

/**
 * JvmName is required because the extension above compiles to the same JVM signature,
 * showToast(Context, int).
 */
@JvmName("showToastIn")
fun showToast(
    context: Context,
    @StringRes text: Int
): Toast = context.showToast(text)

fun Context.showToastWithDuration(text: String, duration: ToastDuration = ToastDuration.Short): Toast {
    return Toast.makeText(
        /* context = */ this,
        /* text = */ text,
        duration.toToastLength()
    ).apply {
        show()
    }
}

fun Fragment.showFragmentToast(
    @StringRes textResource: Int
): Toast {
    // requireActivity throws IllegalStateException when the fragment is not attached.
    return requireActivity().showToast(
        text = textResource
    )
}

fun Context.showFormattedToast() {
    val text = getParenthesizedString()
    // Uses the default Short duration.
    showToastWithDuration(text)
}

fun Fragment.showFragmentFormattedToast() {
    requireContext().showFormattedToast()
}
