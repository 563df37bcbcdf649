/*
 * Registers a custom-scheme deep link as authority plus optional path in a UriMatcher.
 */
package app.imageutil

import android.content.UriMatcher

data class CustomSchemeDeepLinkUriPattern(private val authority: String, private val pathPattern: String?) {
  fun addToMatcher(uriMatcher: UriMatcher, matchCode: Int) {
    uriMatcher.addURI(authority, pathPattern, matchCode)
  }
}
