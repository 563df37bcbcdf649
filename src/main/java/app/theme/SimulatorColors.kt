package app.theme

import o3.Color

/**
 * The constructor is internal, so other modules get instances only through the companion
 * functions.
 */
data class SimulatorColors internal constructor(
    /**
     * 제목 텍스트 색
     */
    val textTitle: Color,

    /**
     * 채팅 텍스트 색
     */
    val textChat: Color,

    /**
     * 공지 텍스트 색
     */
    val textAnnounce: Color,

    /**
     * 채팅 시간 텍스트 색
     */
    val textTime: Color,

    /**
     * 공지 배경 색
     */
    val surfaceAnnouncement: Color,

    /**
     * 채팅방 배경 색
     *
     * null이면 기본 이미지 배경
     */
    val surfaceChatRoom: Color?,

    /**
     * 채팅 배경 색
     */
    val surfaceChat: Color,

    /**
     * 버튼 텍스트 enabled 색
     */
    val textButtonEnabled: Color,

    /**
     * 버튼 텍스트 disable 색
     */
    val textButtonDisabled: Color,

    /**
     * 버튼 아이콘 enabled 색
     */
    val iconButtonEnabled: Color
) {
    companion object {
        /**
         * The only palette with a null surfaceChatRoom, so only the Default theme falls back to
         * the image background.
         */
        private val defaultColors = SimulatorColors(
            textTitle = Color.a(),
            textChat = Color.a(),
            textAnnounce = Color.a(),
            textTime = gray61,
            surfaceAnnouncement = Color.i(),
            surfaceChatRoom = null,
            surfaceChat = Color.i(),
            textButtonEnabled = Color.a(),
            textButtonDisabled = grayC8,
            iconButtonEnabled = Color.a()
        )

        private val lightColors = SimulatorColors(
            textTitle = Color.a(),
            textChat = Color.a(),
            textAnnounce = Color.a(),
            textTime = grayB7,
            surfaceAnnouncement = grayE8,
            surfaceChatRoom = Color.i(),
            surfaceChat = grayE8,
            textButtonEnabled = green06C755,
            textButtonDisabled = grayC8,
            iconButtonEnabled = Color.a()
        )

        private val darkColors = SimulatorColors(
            textTitle = grayDF,
            textChat = Color.i(),
            textAnnounce = Color.i(),
            textTime = gray55,
            surfaceAnnouncement = gray1F,
            surfaceChatRoom = Color.a(),
            surfaceChat = gray1F,
            textButtonEnabled = green06C755,
            textButtonDisabled = gray3F,
            iconButtonEnabled = grayDF
        )

        /**
         * Each call returns the same shared instance. Use copy() to change a field.
         */
        fun default() = defaultColors

        fun light() = lightColors

        fun dark() = darkColors

        /**
         * There is no else branch, so any new ThemeType value must be mapped here before this
         * compiles.
         */
        fun forTheme(type: ThemeType): SimulatorColors = when (type) {
            ThemeType.Default -> default()
            ThemeType.Light -> light()
            ThemeType.Dark -> dark()
        }
    }
}
