/*
 * Scales a 350×300 thumbnail to the largest size that fits the window with its aspect kept, e.g. a
 * 700×900 window gives a scale of min(2, 3) = 2, so the thumbnail is 700×600.
 */
package app.imageutil

import android.graphics.Point
import android.util.Size

private const val IDEAL_THUMBNAIL_WIDTH = 350
private const val IDEAL_THUMBNAIL_HEIGHT = 300

fun computeThumbnailSize(windowSize: Point): Size {
    val scaleFactor = (windowSize.x / IDEAL_THUMBNAIL_WIDTH.toFloat()).coerceAtMost(
        windowSize.y / IDEAL_THUMBNAIL_HEIGHT.toFloat()
    )
    return Size(
        (IDEAL_THUMBNAIL_WIDTH * scaleFactor).toInt(),
        (IDEAL_THUMBNAIL_HEIGHT * scaleFactor).toInt(),
    )
}
