/*
 * Names the two horizontal sides, Left and Right, as an enum.
 */
package durationpicker

internal enum class HorizontalSide {
    Left, Right,
}
