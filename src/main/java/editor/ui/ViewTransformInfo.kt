package editor.ui

/**
 * 뷰의 변환 정보를 담기 위한 데이터 클래스
 */
data class ViewTransformInfo(
    val translationX: Float,
    val translationY: Float,
    val scale: Float,
    val rotation: Float
) {
    companion object {
        /**
         * No translation, scale 1 and no rotation leave the view unchanged.
         */
        val Identity = ViewTransformInfo(0f, 0f, 1f, 0f)
    }
}
