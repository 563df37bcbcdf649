package app.editor

/**
 * The editor's layouts: the tool bar over the edit area follows its base (an image, or a video or
 * several photos, with base media or not); the tool row below follows the bottom sheet (main, or
 * a sheet, collapsed or expanded).
 */
sealed class EditorMode {
    data class Image(val isEnabled: Boolean) : EditorMode()

    data class Video(val isEnabled: Boolean) : EditorMode()

    object Main : EditorMode()

    data class Sheet(val expanded: Boolean) : EditorMode()
}
