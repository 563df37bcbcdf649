/*
 * Enum pairing each platform with a text label that can be looked up again.
 */
package jp.quatenex.common.android.notice.model

enum class PlatformType(val text: String) {
    ANDROID("android"),
    ANDROID_SECONDARY("ANDROIDSecondary"),
    WEAR_OS("wearos");

    companion object {
        /**
         * Match is exact and case-sensitive, and unknown text returns null.
         */
        fun from(text: String): PlatformType? = values().find { it.text == text }
    }
}
