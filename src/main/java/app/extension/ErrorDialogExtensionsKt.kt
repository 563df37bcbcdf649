package app.extension

import android.content.Context

/**
 * Shows this error to the user the way handleError does, then hands it to listener.
 */
fun Throwable.showErrorDialog(context: Context, listener: (Throwable) -> Unit) {
    handleError(this, context, extraAction = listener)
}
