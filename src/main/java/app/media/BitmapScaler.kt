/*
 * Scales a bitmap to fill a target size while keeping its aspect ratio, cropping the overflow
 * evenly on both sides.
 */
package app.media

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import android.util.Size
import kotlin.math.max

fun Bitmap.centerCropTo(targetSize: Size?, recycleInput: Boolean = true): Bitmap {

    if (targetSize == null) {
        return this
    }

    require(width > 0 && height > 0){
        "Either of the bitmap dimension is less than 0: [$width, $height]"
    }

    // The larger factor makes both sides cover the target; for example, 200x100 into 100x100 gives
    // max(0.5, 1.0) = 1.0, so the drawn rect is 200x100 at left -50.
    val scale = max(
        targetSize.width.toFloat() / this.width.toFloat() ,
        targetSize.height.toFloat() / this.height.toFloat()
    )
    val width = scale * this.width
    val height = scale * this.height
    val left = (targetSize.width - width) / 2.0f
    val top = (targetSize.height - height) / 2.0f
    val targetRect = RectF(left, top, left + width, top + height)
    val dest = Bitmap.createBitmap(targetSize.width, targetSize.height, config ?: Bitmap.Config.ARGB_8888)
    val canvas = Canvas(dest)
    canvas.drawBitmap(this, null, targetRect, null)

    // By default the input is recycled, so callers must not use it after this call.
    if (recycleInput) {
        this.recycle()
    }

    return dest
}
