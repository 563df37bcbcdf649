package app.editor

/**
 * The editor's top bar layout: Extended adds the output-settings button (animated stickers).
 */
sealed interface EditorModeState {
    object Normal : EditorModeState

    object Extended : EditorModeState
}
