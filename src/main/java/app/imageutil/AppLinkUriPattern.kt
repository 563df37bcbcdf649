/*
 * Registers one app-link path in a UriMatcher, reading scheme and host from string resources on
 * each call.
 */
package app.imageutil

import android.content.Context
import android.content.UriMatcher
import app.resources.R.string as StringIds

data class AppLinkUriPattern(
  private val pathPatternBase: String,
  private val pathPattern: String?
) {
  private val schemeResId = StringIds.scheme
  private val hostResId = StringIds.host

  fun registerUri(context: Context, uriMatcher: UriMatcher, matchCode: Int) {
    val scheme = context.getString(schemeResId)
    val host = context.getString(hostResId)
    // A null sub-pattern still leaves a trailing slash, e.g. "folder" registers host + "folder/".
    val pathPattern = pathPattern ?: ""

    uriMatcher.addURI(scheme, host + pathPatternBase + "/" + pathPattern, matchCode)
  }
}
