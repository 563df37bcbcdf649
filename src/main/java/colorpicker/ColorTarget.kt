/*
 * Kinds of editor element a picked color can be stored for.
 */
package colorpicker

enum class ColorTarget {
  TextForeground,
  TextBackground,
  TextBorder,
  Brush,
  DecoSticker,
}
