/*
 * Draws a FrameImage as a hole in a solid dim layer. The canvas is filled with dimColor, then the
 * bitmap is drawn with a DST_OUT paint, which clears the fill wherever the image is opaque.
 */
package app.drawable

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import lanmetec.FrameImage

class DimmedImageDrawable(
    context: Context,
    source: FrameImage,
    private val dimColor: Int,
) : BitmapLoadingDrawable(context, source) {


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
