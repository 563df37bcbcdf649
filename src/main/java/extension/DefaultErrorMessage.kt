package extension

import android.content.Context
import resources.R

/** The message for a failure that has none of its own. */
fun defaultErrorMessage(context: Context): String = context.getString(R.string.default_error_message)
