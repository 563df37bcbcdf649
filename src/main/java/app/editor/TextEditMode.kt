package app.editor

/**
 * 텍스트 편집 모드 (폰트, 글자 색상, 글자 테두리, 글자 정렬)
 */
enum class TextEditMode {
    EditFont, // 폰트 선택 모드
    EditTextColor, // 글자 색상 선택 모드
    EditTextBorder, // 글자 테두리 색상 선택 모드
    EditAlign // 글자 정렬 선택 모드
}
