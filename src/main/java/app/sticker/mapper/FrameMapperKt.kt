/*
 * Copies font fields between a downloaded font source and the editor font option, one field at a
 * time.
 */
package app.sticker.mapper

import app.imagesource.FontSource
import editor.font.EditorFontOption

fun FontSource.DownloadedFontSource.toRectModel(): EditorFontOption {
    return EditorFontOption(
        fontId = id,
        fontName = fontName,
        fontFilePath = fontFilePath,
    )
}

fun EditorFontOption?.toFrameSetting(): FontSource {
    // A null option maps to DefaultFontSource. Any non-null option always becomes a
    // DownloadedFontSource.
    this ?: return FontSource.DefaultFontSource
    return FontSource.DownloadedFontSource(
        id = fontId,
        fontName = fontName,
        fontFilePath = fontFilePath,
    )
}
