package transformer

import android.graphics.PointF

/** One part of a touch gesture (pan, pinch, twist) applied to [T] as the touch points move. */
interface MatrixTransformer<T> {
    fun transform(target: T, touchPoints: List<PointF>)
}
