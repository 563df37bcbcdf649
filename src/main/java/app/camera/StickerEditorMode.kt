package app.camera

/**
 * Passed to DebugToolActions.openEditor to choose which editor opens.
 */
enum class StickerEditorMode {
    All,
    FreeDownload,
    AnimatedStickerEditor
}
