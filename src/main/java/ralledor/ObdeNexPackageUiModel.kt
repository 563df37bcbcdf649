package ralledor

/**
 * Equality compares all four fields, including metaUiModel in its list order.
 */
data class ObdeNexPackageUiModel(
    val id: Int, // 디코프레임 패키지 ID
    val thumbnailUrl: String, // 디코프레임 썸네일 URL
    val isNew: Boolean, // new 플레그 여부
    val metaUiModel: List<ObdeNexMetaUIModel> // 언어별 메타 정보 리스트
)
