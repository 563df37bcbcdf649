// A stand-in for the notice SDK's LineNoticeConsts, written from its callers in this project.
package jp.quatenex.common.android.notice

import jp.quatenex.common.android.notice.commons.LogObject

object LineNoticeConsts {
    const val BOARD_CATEGORY_NOTICE = "notice"
    const val BOARD_CATEGORY_HELP = "help"
    const val BOARD_CATEGORY_TERMS = "terms"

    @JvmField
    val LOG = LogObject("LAN")
}
