package app.drawable.callback

import android.graphics.drawable.Drawable

/**
 * A listener for receiving callbacks when an image request is in progress.
 */
interface ImageRequestListener {
    /**
     * Every callback has an empty default body, so implementers override only the ones they need.
     */
    fun onSuccess(result: Drawable?) { }

    fun onStart(placeholder: Drawable?) { }

    fun onError(error: Drawable?) { }
}
