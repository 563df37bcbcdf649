/*
 * Returns a new Rect with each edge clamped inward; left 5 with mostLeft 10 becomes 10.
 */
package app.extension

import android.graphics.Rect

fun Rect.coerceRect(mostLeft: Int, mostTop: Int, mostRight: Int, mostBottom: Int): Rect = Rect(
    left.coerceAtLeast(mostLeft),
    top.coerceAtLeast(mostTop),
    right.coerceAtMost(mostRight),
    bottom.coerceAtMost(mostBottom)
)
