package transition

import android.graphics.drawable.Drawable
import app.drawable.callback.ImageRequestListener

/**
 * A common interface for things that can be used with a [Transition].
 */
internal interface TransitionTarget : ImageRequestListener {

    /** The [Drawable] set on the target. */
    val drawable: Drawable?
}
