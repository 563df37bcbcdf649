package dialog

import android.app.AlertDialog
import android.content.Context
import androidx.annotation.StringRes

/** A message of an error with one button that closes it. */
object ErrorDialogs {
    fun show(context: Context, @StringRes message: Int): AlertDialog =
        AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show()
}
