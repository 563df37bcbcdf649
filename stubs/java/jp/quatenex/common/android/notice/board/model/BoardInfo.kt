// A stand-in for the notice SDK's BoardInfo, written from its callers in this project.
package jp.quatenex.common.android.notice.board.model

/** One board category and the header its screen shows. */
data class BoardInfo(
    val category: String,
    val headerTitle: String,
    val headerResId: Int = 0,
    val shouldShowDefaultHeaderTitle: Boolean = true,
)
