/*
 * Holds either literal text or a string resource id and turns it into a String; each constructor
 * sets only one of them, and literal text is used first.
 */
package app.imageutil

import android.content.Context
import androidx.annotation.StringRes

class TextResource {
    @StringRes
    private var id: Int? = null
    private var text: String? = null

    constructor(string: String) {
        this.text = string
    }

    constructor(@StringRes resId: Int) {
        this.id = resId
    }

    fun resolve(context: Context): String =
        text ?: id?.let { context.getString(it) } ?: throw IllegalAccessException()
}
