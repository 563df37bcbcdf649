/*
 * A kind of violation identified by a string resource, whose message text is resolved from a
 * Context.
 */
package app.sticker.validation

import android.content.Context
import androidx.annotation.StringRes

interface ViolationType {

    @get:StringRes
    val resId: Int

    fun getText(context: Context): String {
        return context.getString(resId)
    }
}
