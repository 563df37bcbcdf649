/*
 * Lists drawing tools, each exposing its lowercase string through ValueProvider's overridden value
 * property.
 */
package app.editor2

import analytics2.ValueProvider

enum class DrawingTool(override val value: String) : ValueProvider {
    ERASER("eraser"),
    PEN("pen"),
    MARKER("marker"),
    HEART("heart"),
    STAR("star"),
    MUSIC("music"),
    FLOWER("flower"),
}
