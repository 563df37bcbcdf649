/*
 * Runs only when both rects are present: takes each rect's n() minus m(), subtracts the content
 * span from the scroll span, passes the difference with zero to o_2.e, and animates offset toward
 * density.H1 of the result.
 */
package editor.ui

import androidx.compose.runtime.b2_2
import c5.d_2
import n3.h_2
import oy.o_2

internal suspend fun ScrollOffsetEffect(
    scrollRect: h_2?,
    contentRect: h_2?,
    density: d_2,
    offset: b2_2,
) {
    if (scrollRect != null && contentRect != null) {
        val scrollHeight = scrollRect.n() - scrollRect.m()
        val contentHeight = contentRect.n() - contentRect.m()
        val scrollOffset = o_2.e(scrollHeight - contentHeight, 0f)
        setAnimatedShift(offset = offset, targetValue = density.H1(scrollOffset))
    }
}
