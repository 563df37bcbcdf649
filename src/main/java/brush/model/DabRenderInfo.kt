package brush.model

/** 렌더링 레이어가 받을 접점의 모양/위치 정보 */
data class DabRenderInfo(
    val x: Float,
    val y: Float,
    val scale: Float,
    val rotation: Float,
    val alpha: Float
)
