package editor.ui.component

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import app.color.toHsv
import app.editor.HsvColor
import app.editor.toColor

/** What the colour panel has selected: a preset tile, a colour from the picker, or the wheel. */
sealed class ColorSelectType {
    abstract val color: Color
    open val hsvColor: HsvColor get() = color.toHsv()

    data class DefaultColor(override val color: Color) : ColorSelectType()

    data class ColorPicker(override val color: Color) : ColorSelectType()

    data class ColorWheel(val hsv: HsvColor, val alpha: Float) : ColorSelectType() {
        override val color: Color get() = hsv.toColor(alpha)
        override val hsvColor: HsvColor get() = hsv
    }
}

/**
 * The colour panel's state: its selection, whether it offers the transparent tile, and the alpha
 * range of its wheel's alpha slider.
 */
class ColorPanelState(
    val isShowTransparentColor: Boolean,
    val minAlpha: Float,
    val maxAlpha: Float,
) {
    var colorSelectType: ColorSelectType? by mutableStateOf(null)

    val selection: ColorSelectType? get() = colorSelectType

    val isColorWheelSelected: Boolean get() = colorSelectType is ColorSelectType.ColorWheel

    /**
     * Seeds the selection with the colour of the item [id] (a brush, a text element): a preset or
     * transparent selects its tile, any other colour the wheel at that colour.
     */
    fun setColor(id: Any, color: Color) {
        colorSelectType = if (color in presetColors || color == Color.Transparent) {
            ColorSelectType.DefaultColor(color)
        } else {
            ColorSelectType.ColorWheel(color.toHsv(), color.alpha)
        }
    }
}
