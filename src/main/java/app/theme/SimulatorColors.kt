/*
 * Groups the ten colors the chat simulator draws with and offers three fixed presets chosen by
 * ThemeType. The presets are created once in the companion, so every call returns the same
 * instance. Only the default preset leaves surfaceChatRoom null, which StickerSimulatorTheme turns
 * into the image background. The light and dark presets give solid room colors instead.
 */
package app.theme

import androidx.compose.ui.graphics.Color

/**
 * The internal constructor lets only this module build instances, so outside code gets one through
 * the companion.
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
         * Default preset: black text on white with gray61 times, and a null room surface so the
         * sample image shows.
         */
        private val defaultColors = SimulatorColors(
            textTitle = Color.Black,
            textChat = Color.Black,
            textAnnounce = Color.Black,
            textTime = gray61,
            surfaceAnnouncement = Color.White,
            surfaceChatRoom = null,
            surfaceChat = Color.White,
            textButtonEnabled = Color.Black,
            textButtonDisabled = grayC8,
            iconButtonEnabled = Color.Black
        )

        /**
         * Differs from the default preset in its grayE8 chat and announcement surfaces, a white
         * room, lighter grayB7 times and green enabled button text.
         */
        private val lightColors = SimulatorColors(
            textTitle = Color.Black,
            textChat = Color.Black,
            textAnnounce = Color.Black,
            textTime = grayB7,
            surfaceAnnouncement = grayE8,
            surfaceChatRoom = Color.White,
            surfaceChat = grayE8,
            textButtonEnabled = green06C755,
            textButtonDisabled = grayC8,
            iconButtonEnabled = Color.Black
        )

        /**
         * Light text on gray1F bubbles over a black room, keeping the light preset's green button
         * text and using darker disabled and time grays.
         */
        private val darkColors = SimulatorColors(
            textTitle = grayDF,
            textChat = Color.White,
            textAnnounce = Color.White,
            textTime = gray55,
            surfaceAnnouncement = gray1F,
            surfaceChatRoom = Color.Black,
            surfaceChat = gray1F,
            textButtonEnabled = green06C755,
            textButtonDisabled = gray3F,
            iconButtonEnabled = grayDF
        )

        fun default() = defaultColors

        fun light() = lightColors

        fun dark() = darkColors

        /**
         * The when has no else branch, so adding a ThemeType value breaks compilation until it
         * gets a preset here.
         */
        fun forTheme(type: ThemeType): SimulatorColors = when (type) {
            ThemeType.Default -> default()
            ThemeType.Light -> light()
            ThemeType.Dark -> dark()
        }
    }
}
