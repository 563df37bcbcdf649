/*
 * Three notice board categories, each carrying a lowercase text string.
 */
package jp.quatenex.common.android.notice

public enum class LineNoticeBoardCategory(public val text: String) {
    NOTICE("notice"),
    HELP("help"),
    TERMS("terms"),
}
