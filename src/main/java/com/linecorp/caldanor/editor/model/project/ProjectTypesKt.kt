package com.linecorp.caldanor.editor.model.project

import app.editor.EditorFocus
import app.editor.OutputKind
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

/**
 * Video and playable images make animated stickers; a single image or an empty project makes a
 * still one, with base media only in the first case.
 */
fun ProjectBaseType.outputKind(): OutputKind = when (this) {
    is ProjectBaseType.Image.SingleImage -> OutputKind.Static(hasBaseMedia = true)
    is ProjectBaseType.Empty -> OutputKind.Static(hasBaseMedia = false)
    is ProjectBaseType.Video, is ProjectBaseType.Image.PlayableImages -> OutputKind.Animated
}
