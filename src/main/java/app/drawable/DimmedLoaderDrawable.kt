/*
 * Applies the same dim-and-cut-out pattern to an animated ApngDrawable. The canvas is filled with
 * dimColor, then ApngDrawable draws on top. Its paint uses DST_OUT, so opaque drawn pixels clear
 * the fill.
 */
package app.drawable

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import apng.ApngDrawable
import com.github.penfeizhou.animation.loader.Loader as ImageLoader

class DimmedLoaderDrawable(
    loader: ImageLoader,
    private val dimColor: Int,
) : ApngDrawable(
    loader = loader,
) {

    init {
        Paint().apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        }.also {
            setPaint(it)
        }
    }

    override fun draw(canvas: Canvas) {
        with(canvas) {
            drawColor(dimColor)
            super.draw(canvas)
        }
    }

}
