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
 * [this] 도구의 [EditorContent] 를 반환합니다.
 *
 * **사용 예제:**
 * ```kotlin
 * val spec = selection?.toContent()
 * ```
 *
 * [EditorTool.Crop] 에서는 `null` 을 반환합니다.
 */
fun EditorTool.toContent(): EditorContent? = when (this) {
    // Crop has no content, so no EditorContent maps back to Crop through toolOf.
    EditorTool.Crop -> null
    EditorTool.ObdeNex -> EditorContent.FrameContent
    // Text starts with an empty value and null. toolOf maps this content back to Text.
    EditorTool.Text -> EditorContent.EditTextValueContent("", null)
    EditorTool.Shape -> EditorContent.Shape
    EditorTool.DecoSticker -> EditorContent.DecoSticker
    EditorTool.Brush -> EditorContent.Brush
    EditorTool.Adjustment -> EditorContent.Adjustment
    EditorTool.Filter -> EditorContent.Filter
}

/** 이 콘텐츠에 해당하는 [EditorTool], 해당 도구가 없으면 `null`. */
fun EditorContent.toolOf(): EditorTool? = when (this) {
    // There is no else branch, so a new EditorContent subtype stops compiling until it is listed
    // here.
    EditorContent.Adjustment -> EditorTool.Adjustment
    is EditorContent.TargetAssetContent -> EditorTool.DecoSticker
    EditorContent.FrameContent -> EditorTool.ObdeNex
    EditorContent.Shape -> EditorTool.Shape
    EditorContent.Brush -> EditorTool.Brush
    EditorContent.ToolBarContent -> null
    EditorContent.Text -> null
    is EditorContent.EditTextContent -> EditorTool.Text
    is EditorContent.EditTextValueContent -> EditorTool.Text
    is EditorContent.ImgContent -> null
    is EditorContent.ImageContent -> null
    is EditorContent.ToolContent -> null
    EditorContent.Filter -> EditorTool.Filter
    EditorContent.EmptyContent -> null
    EditorContent.Cancel -> null
    is EditorContent.RootContent -> null
    // Several contents share one tool, such as TargetAssetContent and DecoSticker, so toolOf is
    // not a one-to-one inverse of toContent.
    EditorContent.DecoSticker -> EditorTool.DecoSticker
    is EditorContent.Panel -> null
}
