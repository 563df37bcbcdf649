package app.camera

/**
 * Passed to StickerEditorActions.openEditor to choose which editor opens.
 */
enum class StickerEditorMode {
    All,
    FreeDownload,
    AnimatedStickerEditor
}
