/*
 * Rescales a view for a new project area. On each axis, both the anchor and the view's own scaleX
 * and scaleY are multiplied by the ratio of area size to composition size.
 */
package app.overlay

import android.util.Size
import android.view.View
import app.sticker.mapper.anchorX
import app.sticker.mapper.anchorY

interface ProjectAreaScale {

    fun View.scaleToProjectArea(
        newProjectAreaSize: Size,
        compositionSize: Size,
    ) {
        val scaleX = newProjectAreaSize.width.toFloat() / compositionSize.width
        val scaleY = newProjectAreaSize.height.toFloat() / compositionSize.height

        anchorX *= scaleX
        anchorY *= scaleY
        this.scaleX *= scaleX
        this.scaleY *= scaleY
    }
}
