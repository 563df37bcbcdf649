package pools

import android.graphics.Rect

/** Rects handed back after use. */
object RectPool {
    @JvmStatic
    fun release(rect: Rect) {
        rect.setEmpty()
    }
}
