/*
 * Keeps the text after the last slash; with no slash, lastIndexOf returns -1 and the whole string
 * is kept.
 */
package app.imageutil

private const val SEPARATOR = "/"

fun getFileName(filename: String): String {
    return filename.substring(filename.lastIndexOf(SEPARATOR) + 1)
}
