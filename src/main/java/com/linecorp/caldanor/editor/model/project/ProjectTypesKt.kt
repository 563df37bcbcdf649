package com.linecorp.caldanor.editor.model.project

import app.editor.EditorFocus
import editor.PreviewKind

/**
 * Only Video previews with audio; SingleImage keeps alpha, while Empty has none.
 */
fun ProjectBaseType.toPreviewKind(): PreviewKind {
    return when (this) {
        is ProjectBaseType.Video -> PreviewKind.Sequence(playWithAudio = true)
        is ProjectBaseType.Image.SingleImage -> PreviewKind.Still(hasAlpha = true)
        is ProjectBaseType.Image.PlayableImages -> PreviewKind.Sequence(playWithAudio = false)
        is ProjectBaseType.Empty -> PreviewKind.Still(hasAlpha = false)
    }
}

/**
 * True for exactly the variants that toPreviewKind maps to PreviewKind.Sequence.
 */
fun ProjectBaseType.isPlayableMedia(): Boolean {
    return this is ProjectBaseType.Video || this is ProjectBaseType.Image.PlayableImages
}

fun ToolType.toToolState(): EditorFocus {
    return when (this) {
        ToolType.None -> EditorFocus.RootFocus()
        ToolType.Brush -> EditorFocus.ThumbnailFocus
    }
}
