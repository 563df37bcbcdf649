/*
 * Lists the drawing tools, each paired with a string identifier.
 */
package drawtool

/**
 * drawtool 종류
 */
enum class ToolType2(val id: String) {
    Eraser("eraser"),

    Pen("pen"),

    SoftPen("soft_pen"),

    Marker("marker"),

    Heart("heart"),

    Star("star"),

    Music("music"),

    Flower("flower")
}
