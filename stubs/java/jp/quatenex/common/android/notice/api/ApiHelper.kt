// A stand-in for the notice SDK's ApiHelper (the addresses of its board pages), written from its
// callers in this project: a board page is addressed on NoticeConfig.NOTICE_API_BASE_URL in the
// notice language.
package jp.quatenex.common.android.notice.api

import jp.quatenex.common.android.notice.LineNoticeConfig
import jp.quatenex.common.android.notice.NoticeConfig

object ApiHelper {
    /** The board's web page of the terms document [termsId] (terms of use, privacy policy, ...). */
    @JvmStatic
    fun getBoardWebTermsUrl(termsId: String): String =
        "${NoticeConfig.NOTICE_API_BASE_URL}board/terms/${LineNoticeConfig.getLanguage()}/$termsId"
}
