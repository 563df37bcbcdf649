package app.textfit

/**
 * Declares two text orientations, horizontal and vertical right-to-left, as values only.
 */
enum class TextOrientation {
    HORIZONTAL,
    VERTICAL_RTL
}
