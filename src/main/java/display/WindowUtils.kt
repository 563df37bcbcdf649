package display

import android.graphics.Rect
import android.view.View

/** Where views lie in the window. */
object WindowUtils {
    /** The part of the window that is visible (not under the keyboard). */
    @JvmStatic
    fun getVisibleRect(view: View): Rect = Rect().also { view.getWindowVisibleDisplayFrame(it) }

    /** The view's top in the window. */
    @JvmStatic
    fun getWindowOffset(view: View): Float = IntArray(2).also { view.getLocationInWindow(it) }[1].toFloat()
}
