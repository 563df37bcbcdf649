package app.editor

/** Where the project area starts inside the editor area, in pixels. */
data class ProjectAreaOffset(val x: Int, val y: Int)
