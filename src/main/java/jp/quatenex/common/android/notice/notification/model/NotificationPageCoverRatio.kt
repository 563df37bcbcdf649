/*
 * Turns a text setting into a cover ratio, matching after lowercasing and trimming; blank or
 * unknown text falls back to PARTIAL.
 */
package jp.quatenex.common.android.notice.notification.model

/**
 * 웹뷰 페이지를 표시할 때의 비율. 기본은 [PARTIAL] 임.
 */
enum class NotificationPageCoverRatio(val text: String) {
    FULL("full"),

    PARTIAL("partial"),

    BOTTOM_SHEET("sheet");

    companion object {
        @JvmStatic
        fun from(text: String): NotificationPageCoverRatio {
            val trimmedText = if (text.isBlank()) {
                PARTIAL.text
            } else {
                text.lowercase().trim()
            }
            // For example, " FULL " becomes "full" and yields FULL, while "half" matches nothing
            // and yields PARTIAL.
            return entries.firstOrNull { it.text == trimmedText } ?: PARTIAL
        }
    }
}
