package brush2

import android.graphics.PointF

// Marks a point that has not been set yet.
val unsetPoint = PointF(Float.MIN_VALUE, Float.MIN_VALUE)
