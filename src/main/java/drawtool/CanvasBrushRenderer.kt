package drawtool

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.PorterDuffXfermode
import brush.model.DabRenderInfo
import brush.touch.BrushRenderer

/**
 * A [BrushRenderer] that draws onto one bitmap layer of a [BrushView] with a plain Canvas.
 * Colour-less drawing (drawPathStroke, drawDab) erases; [onChanged] runs after each draw so the
 * view can redraw.
 */
class CanvasBrushRenderer(private val onChanged: () -> Unit = {}) : BrushRenderer {

    var bitmap: Bitmap? = null
        private set
    private var canvas: Canvas? = null
    private var color: Int = Color.BLACK

    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }
    private val dabPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val erasePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }
    private val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    /** Gives the layer a new size; what was drawn is kept where it fits. */
    fun resize(width: Int, height: Int) {
        if (width <= 0 || height <= 0) return
        val old = bitmap
        if (old != null && old.width == width && old.height == height) return
        val newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val newCanvas = Canvas(newBitmap)
        if (old != null) newCanvas.drawBitmap(old, 0f, 0f, null)
        bitmap = newBitmap
        canvas = newCanvas
    }

    private inline fun draw(block: Canvas.() -> Unit) {
        canvas?.block()
        onChanged()
    }

    override fun drawPathStroke(path: Path, size: Float) = draw {
        erasePaint.style = Paint.Style.STROKE
        erasePaint.strokeWidth = size
        drawPath(path, erasePaint)
    }

    override fun drawPathColored(path: Path, color: Int, size: Float) = draw {
        strokePaint.color = color
        strokePaint.strokeWidth = size
        drawPath(path, strokePaint)
    }

    override fun setColor(color: Int) {
        this.color = color
    }

    override fun clear() = draw {
        drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    }

    /** Draws this layer onto [renderer]'s layer at (left, top). */
    override fun drawLayer(renderer: BrushRenderer, left: Float, top: Float) {
        val source = bitmap ?: return
        renderer.drawBitmap(source, left, top, 255)
    }

    override fun drawBitmap(bitmap: Bitmap, left: Float, top: Float, alpha: Int) = draw {
        bitmapPaint.alpha = alpha
        bitmapPaint.colorFilter = null
        drawBitmap(bitmap, left, top, bitmapPaint)
    }

    /** Draws [bitmap] over the whole layer in [tintColor]. */
    override fun drawTinted(bitmap: Bitmap, tintColor: Int) = draw {
        bitmapPaint.alpha = 255
        bitmapPaint.colorFilter = PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN)
        drawBitmap(bitmap, 0f, 0f, bitmapPaint)
        bitmapPaint.colorFilter = null
    }

    override fun drawDab(x: Float, y: Float, size: Float) = draw {
        erasePaint.style = Paint.Style.FILL
        drawCircle(x, y, size / 2f, erasePaint)
    }

    override fun drawDabColored(x: Float, y: Float, color: Int, size: Float) = draw {
        dabPaint.color = color
        drawCircle(x, y, size / 2f, dabPaint)
    }

    /** Each dab is a circle in the current colour, scaled and faded as given. */
    override fun drawDabs(dabList: List<DabRenderInfo>) = draw {
        dabList.forEach { dab ->
            dabPaint.color = color
            dabPaint.alpha = (dab.alpha.coerceIn(0f, 1f) * Color.alpha(color)).toInt()
            drawCircle(dab.x, dab.y, dab.scale / 2f, dabPaint)
        }
    }
}
