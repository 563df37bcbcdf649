/*
 * Holds a color picker session as Compose state. show stores the callbacks and starting position,
 * update records each sampled color and point and forwards them, and dismiss reports the final
 * values and clears the callbacks. Both show and dismiss report visibility through
 * onToggleColorPicker.
 */
package colorpicker

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color

class ColorPickerState internal constructor(
  val enableColorPicker: Boolean,
  private val onToggleColorPicker: (Boolean) -> Unit,
) {

  private var onUpdate:
      ((color: Color, point: NormalizedPoint) -> Unit)? = null

  private var onFinish:
      ((color: Color, point: NormalizedPoint) -> Unit)? = null

  private val visible: MutableState<Boolean> = mutableStateOf(false)
  private val position: MutableState<NormalizedPoint> = mutableStateOf(NormalizedPoint.CENTER)
  private val color: MutableState<Color> = mutableStateOf(Color.White)

  val colorDataMap: MutableMap<ColorTarget, ColorPickerData> = mutableStateMapOf()

  var positionValue: NormalizedPoint
    get() = position.value
    set(value) {
      position.value = value
    }

  val colorValue: Color
    get() = color.value

  val isVisible: Boolean
    get() = visible.value

  internal fun update(
    normalizedPoint: NormalizedPoint,
    color: Color,
  ) {
    if (positionValue != normalizedPoint) {
      position.value = normalizedPoint
    }
    setColor(color)
    // While no session is shown, onUpdate is null and only the state changes.
    onUpdate?.invoke(color, positionValue)
  }

  private fun setColor(color: Color) {
    this.color.value = color
  }

  fun show(
    initialPosition: NormalizedPoint?,
    onUpdate: (color: Color, point: NormalizedPoint) -> Unit,
    onFinish: (color: Color, point: NormalizedPoint) -> Unit,
    onShow: (() -> Unit)?,
  ) {
    // A session that is still open when show is called again is finished first with its current
    // color and position.
    this.onFinish?.invoke(colorValue, positionValue)

    this.onUpdate = onUpdate
    this.onFinish = onFinish

    // A null initial position starts at the center, and the color keeps its last value.
    position.value = initialPosition ?: NormalizedPoint.CENTER
    setVisible(true)
    onToggleColorPicker(true)
    onShow?.invoke()
  }

  fun dismiss() {
    onFinish?.invoke(colorValue, positionValue)
    onUpdate = null
    onFinish = null

    setVisible(false)
    onToggleColorPicker(false)
  }

  private fun setVisible(value: Boolean) {
    visible.value = value
  }
}
