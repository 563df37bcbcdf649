package app.editor

/** 모든 도구 ([EditorTool]). */
val allTools: List<EditorTool> = EditorTool.values().toList()

/** 크롭을 제외한 도구. */
val nonCropTools: List<EditorTool> = allTools.filterNot { it == EditorTool.Crop }

/** 크롭, 조정, 필터를 제외한 도구. */
val primaryTools: List<EditorTool> = allTools.filter {
    // filter keeps declaration order, so primaryTools is Shape, ObdeNex, DecoSticker, Text,
    // Brush.
    it !in setOf(EditorTool.Crop, EditorTool.Adjustment, EditorTool.Filter)
}

/**
 * [this] 도구의 [EditorFocus] 를 반환합니다.
 *
 * **사용 예제:**
 * ```kotlin
 * val spec = selection?.toContent()
 * ```
 *
 * [EditorTool.Crop] 에서는 `null` 을 반환합니다.
 */
fun EditorTool.toContent(): EditorFocus? = when (this) {
    // Crop has no content, so no EditorFocus maps back to Crop through toolOf.
    EditorTool.Crop -> null
    EditorTool.ObdeNex -> EditorFocus.FrameFocus
    // Text starts with an empty value and null. toolOf maps this content back to Text.
    EditorTool.Text -> EditorFocus.EditTextValue("", null)
    EditorTool.Shape -> EditorFocus.LayerFocus
    EditorTool.DecoSticker -> EditorFocus.ConfirmFocus
    EditorTool.Brush -> EditorFocus.ThumbnailFocus
    EditorTool.Adjustment -> EditorFocus.Idle
    EditorTool.Filter -> EditorFocus.ShareFocus
}

/** 이 콘텐츠에 해당하는 [EditorTool], 해당 도구가 없으면 `null`. */
fun EditorFocus.toolOf(): EditorTool? = when (this) {
    // There is no else branch, so a new EditorFocus subtype stops compiling until it is listed
    // here.
    EditorFocus.Idle -> EditorTool.Adjustment
    is EditorFocus.TargetFocus -> EditorTool.DecoSticker
    EditorFocus.FrameFocus -> EditorTool.ObdeNex
    EditorFocus.LayerFocus -> EditorTool.Shape
    EditorFocus.ThumbnailFocus -> EditorTool.Brush
    EditorFocus.ToolbarFocus -> null
    EditorFocus.OverlayFocus -> null
    is EditorFocus.EditTextTool -> EditorTool.Text
    is EditorFocus.EditTextValue -> EditorTool.Text
    is EditorFocus.AllImagesFocus -> null
    is EditorFocus.ImageFocus -> null
    is EditorFocus.Tool -> null
    EditorFocus.ShareFocus -> EditorTool.Filter
    EditorFocus.EmptyFocus -> null
    EditorFocus.CancelFocus -> null
    is EditorFocus.RootFocus -> null
    // Several contents share one tool, such as TargetAssetContent and DecoSticker, so toolOf is
    // not a one-to-one inverse of toContent.
    EditorFocus.ConfirmFocus -> EditorTool.DecoSticker
    is EditorFocus.Panel -> null
}
