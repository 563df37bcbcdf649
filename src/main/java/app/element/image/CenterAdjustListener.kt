package app.element.image

import android.view.View
import app.sticker.mapper.anchorX
import app.sticker.mapper.anchorY

// Keeps the view's center in place once its new size has been laid out
class CenterAdjustListener(
    private val width: Int,
    private val height: Int
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // Removed first so the shift happens once. Example: height 100 to 140 moves anchorY by
        // -20.
        v.removeOnLayoutChangeListener(this)
        v.anchorX -= (v.width - width) / 2F
        v.anchorY -= (v.height - height) / 2F
    }
}
