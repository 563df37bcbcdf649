/*
 * Context helpers for locating the hosting Activity, measuring the window, building HTML-styled
 * text from string resources, checking device flags and network transport, and starting activities
 * without crashing.
 */
package app.extension

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Point
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.text.SpannableString
import android.text.TextUtils
import android.view.WindowManager
import androidx.annotation.StringRes
import androidx.core.text.HtmlCompat
import app.R
import logging.Logger2

fun Context.findActivity(): Activity? {
    var parentContext: Context = this
    // Unwraps base contexts until an Activity appears; reaching a context that is not a wrapper
    // logs a message and returns null.
    while (parentContext is ContextWrapper) {
        if (parentContext is Activity) return parentContext
        parentContext = parentContext.baseContext
    }
    Logger2.log("No context of an Activity found, make sure you use this function at the right place")
    return null
}

@Suppress("DEPRECATION")
fun Context.getWindowSize(): Point {
    val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val windowSize = Point()

    // Before API 30 the deprecated display size is read; later releases take the width and height
    // of the maximum window bounds.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
        windowManager.defaultDisplay.getSize(windowSize)
    } else {
        windowManager.maximumWindowMetrics.bounds.let { rect ->
            windowSize.x = rect.width()
            windowSize.y = rect.height()
        }
    }
    return windowSize
}

fun Context.concatStringResources(
    @StringRes stringResIds: IntArray,
    separator: String = "\n".repeat(2),
): SpannableString {
    // Each id is parsed as HTML and the results are joined with the separator between them, so [a,
    // b] gives a, a blank line, then b; an empty array makes reduce throw.
    return stringResIds.map { stringResId ->
        getString(stringResId).toHtmlSpannable()
    }.reduce<CharSequence, SpannableString> { acc, next ->
        TextUtils.concat(acc, separator, next)
    }.let { SpannableString(it) }
}

fun String.toHtmlSpannable(): SpannableString {
    // Newlines become <br> first because HTML parsing would otherwise collapse them into spaces.
    return SpannableString(
        HtmlCompat.fromHtml(replace("\n", "<br>"), HtmlCompat.FROM_HTML_MODE_LEGACY)
    )
}

val Context.isLongDevice: Boolean
    get() = resources.getBoolean(R.bool.is_long_device)

val Context.isWideDevice: Boolean
    get() = resources.getBoolean(R.bool.is_wide_device)

fun Context.isNetworkAvailable(): Boolean {
    val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val networkCapabilities =
        manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
    // Only cellular, Wi-Fi or Ethernet count; no active network gives false.
    return (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
            )
}

fun Context.startActivitySafely(targetIntent: Intent) {
    try {
        startActivity(targetIntent)
    } catch (e: ActivityNotFoundException) {
        Logger2.error(e)
        // The failure toast depends on the intent action: a view intent reports a link error,
        // anything else a common error.
        when (targetIntent.action) {
            Intent.ACTION_VIEW -> showToast(this, R.string.sticker_error_open_web_link)
            else -> showToast(this, R.string.sticker_error_common_error)
        }
    }
}
