package app.motion

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.PointF
import brush.model.Brush
import brush.model.BrushStyle
import brush.touch.BrushRenderer
import brush.touch.BrushTipFactory
import brush.touch.UnitConverter
import com.linecorp.caldanor.brush.core.model.BrushSetting
import motion.MotionListener
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * A stroke of a tip-stamping brush (soft circle or stamp image): the tip, tinted with the
 * setting's colour, is stamped along the finger's path at a spacing of a quarter of its size.
 * While the finger moves the stamps go to [currentStrokeRenderer]; when the stroke ends they are
 * moved onto [renderer]. A replayed path ([shouldOnlyRenderAfterStrokeEnds]) stamps straight onto
 * [renderer].
 */
class ColoredBrushStroke(
    brushTipFactory: BrushTipFactory,
    unitConverter: UnitConverter,
    private val renderer: BrushRenderer,
    private val currentStrokeRenderer: BrushRenderer,
    brush: Brush,
    setting: BrushSetting.Colored,
    private val shouldOnlyRenderAfterStrokeEnds: Boolean,
) : MotionListener {

    /** Tells which brushes this stroke can draw. */
    fun interface StyleChecker {
        fun isSupported(brush: Brush): Boolean
    }

    companion object {
        val checker = StyleChecker { brush ->
            brush.style is BrushStyle.SoftCircle || brush.style is BrushStyle.Image
        }
    }

    private val tip: Bitmap
    private val spacing: Float
    private val lastPoint = PointF()
    private var hasPoint = false
    private var leftover = 0f

    private val target: BrushRenderer
        get() = if (shouldOnlyRenderAfterStrokeEnds) renderer else currentStrokeRenderer

    init {
        val sizePx = max(1, setting.sizePx.roundToInt())
        val plainTip = when (val style = brush.style) {
            is BrushStyle.Image -> brushTipFactory.loadTip(style.imageResId, sizePx)
            else -> brushTipFactory.createTip(sizePx, (setting as? BrushSetting.Colored.SoftCircle)?.hardness ?: 0.5f)
        }
        tip = Bitmap.createBitmap(plainTip.width, plainTip.height, Bitmap.Config.ARGB_8888)
        Canvas(tip).drawBitmap(
            plainTip,
            0f,
            0f,
            Paint().apply { colorFilter = PorterDuffColorFilter(setting.color, PorterDuff.Mode.SRC_IN) }
        )
        spacing = max(unitConverter.toPx(1f), sizePx / 4f)
    }

    private fun stamp(x: Float, y: Float) {
        target.drawBitmap(tip, x - tip.width / 2f, y - tip.height / 2f, 255)
    }

    private fun stampTo(x: Float, y: Float) {
        val distance = hypot(x - lastPoint.x, y - lastPoint.y)
        var travelled = spacing - leftover
        while (travelled <= distance) {
            val t = travelled / distance
            stamp(lastPoint.x + (x - lastPoint.x) * t, lastPoint.y + (y - lastPoint.y) * t)
            travelled += spacing
        }
        leftover = distance - (travelled - spacing)
        lastPoint.set(x, y)
    }

    /** The stroke's first point (the mapping BrushStrokeController and drawPath use). */
    override fun onStart(x: Float, y: Float, deltaTimeMs: Long) {
        lastPoint.set(x, y)
        hasPoint = true
        leftover = 0f
        stamp(x, y)
    }

    override fun onUpdate(x: Float, y: Float, deltaTimeMs: Long) {
        if (!hasPoint) {
            onStart(x, y, deltaTimeMs)
            return
        }
        stampTo(x, y)
    }

    /** The stroke's last point: the stamps of this stroke join the finished ones. */
    override fun onEnd(x: Float, y: Float, deltaTimeMs: Long) {
        if (hasPoint) stampTo(x, y) else stamp(x, y)
        if (!shouldOnlyRenderAfterStrokeEnds) {
            currentStrokeRenderer.drawLayer(renderer, 0f, 0f)
            currentStrokeRenderer.clear()
        }
        hasPoint = false
    }
}
