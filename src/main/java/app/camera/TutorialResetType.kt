package app.camera

/**
 * Passed to DebugToolActions.resetTutorials to choose which tutorials are reset.
 */
enum class TutorialResetType {
    All,
    FreeDownload,
    AnimatedStickerEditor
}
