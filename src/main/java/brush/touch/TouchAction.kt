/*
 * Touch phases: Down starts a stroke, Move extends it, Up ends it.
 */
package brush.touch

enum class TouchAction {
    Down,
    Move,
    Up
}
