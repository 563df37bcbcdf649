/*
 * Null-safe emptiness check; text made only of whitespace counts as not empty.
 */
package app.imageutil

fun isNullOrEmpty(str: CharSequence?): Boolean = str == null || str.isEmpty()
