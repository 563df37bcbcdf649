/*
 * Names which edge, top or bottom, something is placed against.
 */
package app.ui.component

enum class Placement {

    Bottom,
    Top
}
