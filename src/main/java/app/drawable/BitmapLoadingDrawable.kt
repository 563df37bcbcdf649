/*
 * Renders a FrameImage to a bitmap off the main thread, at the size of the drawable's bounds, and
 * draws that bitmap with the shared matrix and paint. Each setBounds call cancels any earlier
 * render job and launches a new one on the io scheduler. The result is posted to the main looper,
 * which swaps it in, recycles the old bitmap and triggers a redraw. Until a bitmap arrives, draw
 * paints nothing and the intrinsic size falls back to Drawable's defaults.
 */
package app.drawable

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.Size
import app.extension.BitmapScaleType
import app.obdenex.overlay.toBitmap
import app.lifecycle.SchedulerProvider
import lanmetec.FrameImage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

open class BitmapLoadingDrawable(
    private val context: Context,
    private val source: FrameImage,
) : Drawable() {

    private val scope = CoroutineScope(SchedulerProvider.instance.io())
    private val handler = Handler(Looper.getMainLooper())

    private var job: Job? = null
    private var bitmap: Bitmap? = null

    private var paint = Paint()
    private val matrix = Matrix()


    override fun draw(canvas: Canvas) {
        with(canvas) {
            val toDraw = bitmap
            // Drawing a recycled bitmap throws, so a recycled one is skipped.
            if (toDraw != null && !toDraw.isRecycled) {
                drawBitmap(toDraw, matrix, paint)
            }
        }
    }

    fun setPaint(paint: Paint) {
        this.paint = paint
        invalidateSelf()
    }

    override fun getIntrinsicHeight(): Int = bitmap?.height ?: super.getIntrinsicHeight()

    override fun getIntrinsicWidth(): Int = bitmap?.width ?: super.getIntrinsicWidth()

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        super.setBounds(left, top, right, bottom)

        // Stops any load still running for the previous bounds before starting one for the new
        // size.
        job?.cancel()
        job = scope.launch {
            // A null result ends the job early and leaves the current bitmap in place.
            val new = source.toBitmap(
                context = context,
                outputSize = Size(bounds.width(), bounds.height()),
                scaleType = BitmapScaleType.FitCenter,
            ) ?: return@launch

            // The swap runs on the main thread, so the field is only replaced there; the previous
            // bitmap is recycled once it is no longer held.
            handler.post {
                bitmap?.recycle()
                bitmap = new
                invalidateSelf()
            }
        }
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

}
