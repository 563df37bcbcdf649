/*
 * Two Matrix helpers. One copies the nine matrix values into a new array. The other maps the
 * bitmap's bounds onto the view's bounds, using CENTER scaling unless told otherwise.
 */
package app.extension

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF
import android.util.Size

public fun Matrix.toFloatArray(): FloatArray = FloatArray(9).also(this::getValues)

public fun Matrix.fitBitmapToView(
    bitmap: Bitmap,
    viewSize: Size,
    scaleToFit: Matrix.ScaleToFit = Matrix.ScaleToFit.CENTER
) {
    setRectToRect(
        RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()),
        RectF(0f, 0f, viewSize.width.toFloat(), viewSize.height.toFloat()),
        scaleToFit
    )
}
