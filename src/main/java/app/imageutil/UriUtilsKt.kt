/*
 * Checks whether a content Uri can be opened right now by opening a stream and closing it at once.
 * A missing file, a permission error or a logged pending or trashed state all give false.
 */
package app.imageutil

import android.content.Context
import android.net.Uri
import logging.CompositeLogger
import logging.LogTag
import java.io.FileNotFoundException

fun Uri.isUriAccessible(context: Context): Boolean {
    return try {
        this.canOpenUri(context)
    } catch (e: SecurityException) {
        false
    } catch (e: IllegalStateException) {
        CompositeLogger.error(e, LogTag.URI_UTILS, "Uri is in a pending or trashed state")
        false
    }
}

fun Uri.canOpenUri(context: Context): Boolean {
    return try {
        // A null stream from the resolver still counts as openable.
        context.contentResolver.openInputStream(this)?.close()
        true
    } catch (e: FileNotFoundException) {
        false
    }
}
