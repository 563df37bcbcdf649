package app.drawable.callback

import android.view.View

/**
 * A request target that holds a [View].
 */
interface ViewTarget<T : View> : ImageRequestListener {
    /** The view associated with this target. */
    fun getView(): T
}
