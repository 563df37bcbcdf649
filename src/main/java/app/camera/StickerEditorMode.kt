package app.camera

/**
 * Passed to DebugToolActions.resetTutorials to choose which tutorials are reset.
 */
enum class StickerEditorMode {
    All,
    FreeDownload,
    AnimatedStickerEditor
}
