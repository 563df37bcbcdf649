/*
 * Edges a border can be drawn on: Start is the left edge and End the right.
 */
package app.drawing

enum class BorderSide {
    Top,
    Bottom,
    Start,
    End
}
