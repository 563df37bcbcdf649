// A stand-in for the notice SDK's BoardManager, written from its callers in this project.
package jp.quatenex.common.android.notice.board

import jp.quatenex.common.android.notice.LineNoticeConfig
import jp.quatenex.common.android.notice.LineNoticeConsts
import jp.quatenex.common.android.notice.board.model.BoardInfo
import jp.quatenex.common.android.notice.notification.util.getBoardDefaultHeaderTitle

object BoardManager {
    /** The board of the category (the notice board when none is given), titled in the notice language. */
    @JvmStatic
    fun getBoardInfo(category: String?): BoardInfo {
        val info = BoardInfo(category ?: LineNoticeConsts.BOARD_CATEGORY_NOTICE, "")
        val context = LineNoticeConfig.getContext() ?: return info
        return info.copy(headerTitle = context.getBoardDefaultHeaderTitle(info))
    }
}
