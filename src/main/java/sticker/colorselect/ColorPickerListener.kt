/*
 * Callbacks for a color picker's open, close, selection, clear and reset events.
 */
package sticker.colorselect

interface ColorPickerListener {
  fun onOpen()
  fun onClose()
  fun onColorSelected(color: Long, isFromDefaultColorList: Boolean)
  fun onClear()
  fun onReset()
}
