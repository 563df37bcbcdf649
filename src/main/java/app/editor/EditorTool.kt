package app.editor

/**
 * 에디터 도구.
 *
 * 도구 목록과 변환 로직은 [nonCropTools] / [toContent] / [toolOf] 를 참조하십시오.
 */
enum class EditorTool {
    /** 크롭 */
    Crop,

    /** 도형 도구 */
    Shape,

    /** 테두리 도구 */
    ObdeNex,

    /** 장식 스티커 도구 */
    DecoSticker,

    /** 텍스트 도구 */
    Text,

    /** 브러시 도구 */
    Brush,

    /** 조정 패널 */
    Adjustment,

    /** 필터 패널 */
    Filter,
}
