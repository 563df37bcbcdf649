package brush.model

/**
 * This interface is sealed, so an exhaustive when must handle all four styles. Eraser is the only
 * style with no colour.
 */
sealed interface BrushStyle {
    // 채워진 원형으로 칠해지는 브러시
    data class SolidCircle(
        val initialSizeDp: Float,
        val initialColor: Int
    ) : BrushStyle

    // 스탬프 이미지 기반 브러시
    data class Image(
        val imageResId: Int,
        val initialSizeDp: Float,
        val initialColor: Int
    ) : BrushStyle

    // 가장자리가 부드러운 소프트 원형 브러시
    data class SoftCircle(
        val initialSizeDp: Float,
        val initialColor: Int,
        val initialHardness: Float
    ) : BrushStyle

    // 지우개 전용 브러시
    data class Eraser(
        val initialSizeDp: Float
    ) : BrushStyle
}
