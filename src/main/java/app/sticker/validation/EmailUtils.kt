/*
 * Internal helpers for email checks. One matches text against the platform email pattern and
 * rejects empty strings; the other lowercases text and passes null through.
 */
package app.sticker.validation

import android.util.Patterns

internal fun isValidEmail(baseString: String): Boolean {
    return isEmailAddress(baseString)
}

internal fun lowercase(baseString: String?): String? {
    return toLowercaseOrNull(baseString)
}

private fun isEmailAddress(value: String): Boolean {
    return value.isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(value).matches()
}

private fun toLowercaseOrNull(value: String?): String? {
    return value?.lowercase()
}
