package jp.quatenex.common.android.notice.notification.model

import android.graphics.Color

/**
 * 상태바의 텍스트 스타일은 반드시 둘중 하나를 사용해야 한다.
 *
 * @property [specifiedTextColor] 정의된 텍스트 색상 이름
 * @property [barColorIntId] [specifiedTextColor] 와 세트로 정의되어 있는 색상. 얘는 color Int 임!
 * @property [isAppearanceLightStatusBar] 밝은색 표시의 상태바인지 여부
 */
enum class NotificationStatusBarTextStyle(
    val specifiedTextColor: String,
    val barColorIntId: Int,
    val isAppearanceLightStatusBar: Boolean,
) {
    /**
     * LIGHT text sits on a black bar, so light status bar appearance is off; DARK pairs with a
     * white bar.
     */
    LIGHT("light", Color.BLACK, isAppearanceLightStatusBar = false),
    DARK("dark", Color.WHITE, isAppearanceLightStatusBar = true);

    companion object {
        @JvmStatic
        fun from(text: String): NotificationStatusBarTextStyle? {
            if (text.isBlank()) {
                return null
            }
            // Matching is exact and case-sensitive, so "Light" returns null.
            return values().firstOrNull { it.specifiedTextColor == text }
        }
    }
}
