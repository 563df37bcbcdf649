/*
 * Moves a view's anchor in proportion to a project area resize and leaves the view's own scale
 * untouched. For example, a 1000-wide composition shown in a 500-wide area halves anchorX.
 */
package app.overlay

import android.util.Size
import android.view.View
import app.sticker.mapper.anchorX
import app.sticker.mapper.anchorY

interface ProjectAreaFit {

    fun View.fitToProjectArea(
        newProjectAreaSize: Size,
        compositionSize: Size,
    ) {
        val scaleX = newProjectAreaSize.width.toFloat() / compositionSize.width
        val scaleY = newProjectAreaSize.height.toFloat() / compositionSize.height

        if (scaleX != 1f) {
            anchorX *= scaleX
        }
        if (scaleY != 1f) {
            anchorY *= scaleY
        }
    }
}
