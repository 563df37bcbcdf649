package drawtool

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import androidx.core.content.ContextCompat
import brush.touch.BrushTipFactory

/**
 * Brush tips as white alpha masks: a round tip whose edge fades by hardness, or a drawable
 * resource drawn to the tip's size.
 */
class BitmapBrushTipFactory(private val context: Context) : BrushTipFactory {

    override fun createTip(sizePx: Int, hardness: Float): Bitmap {
        val size = sizePx.coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val radius = size / 2f
        val solidPart = hardness.coerceIn(0f, 0.99f)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = RadialGradient(
                radius,
                radius,
                radius,
                intArrayOf(Color.WHITE, Color.WHITE, Color.TRANSPARENT),
                floatArrayOf(0f, solidPart, 1f),
                Shader.TileMode.CLAMP
            )
        }
        Canvas(bitmap).drawCircle(radius, radius, radius, paint)
        return bitmap
    }

    override fun loadTip(resId: Int, sizePx: Int): Bitmap {
        val size = sizePx.coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        ContextCompat.getDrawable(context, resId)?.let { drawable ->
            drawable.setBounds(0, 0, size, size)
            drawable.draw(Canvas(bitmap))
        }
        return bitmap
    }
}
