/*
 * Carries one phase of a color-drag gesture (start, ongoing drag or end), each holding the HSV
 * color and alpha picked at that moment.
 */
package editor.ui.component

import app.editor.HsvColor
import app.editor.toColor

sealed class ColorDragEvent private constructor(
    open val hsvColor: HsvColor,
    open val alpha: Float,
) {

    /**
     * Combines both held values into one color through toColor.
     */
    fun toColorLong() = hsvColor.toColor(alpha)

    data class Start(override val hsvColor: HsvColor, override val alpha: Float) : ColorDragEvent(hsvColor, alpha)

    data class Dragging(override val hsvColor: HsvColor, override val alpha: Float) : ColorDragEvent(hsvColor, alpha)

    data class End(override val hsvColor: HsvColor, override val alpha: Float) : ColorDragEvent(hsvColor, alpha)
}
