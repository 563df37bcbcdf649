// A stand-in for the notice SDK's ApiHelper, written from its callers in this project: the notice
// API's host and request URLs; a board page is addressed on NoticeConfig.NOTICE_API_BASE_URL in the
// notice language.
package jp.quatenex.common.android.notice.api

import android.net.Uri
import jp.quatenex.common.android.notice.LineNoticeConfig
import jp.quatenex.common.android.notice.NoticeConfig

object ApiHelper {
    /** The notice API's base URL, without a trailing "/". */
    @JvmStatic
    fun getHost(): String = NoticeConfig.NOTICE_API_BASE_URL.trimEnd('/')

    /** The help search of this app's help board; a null parameter is left out. */
    @JvmStatic
    fun getSearchHelpUrl(
        keyword: String,
        language: String,
        country: String?,
        limit: Int?,
        from: Int?,
        includesBody: Boolean?,
    ): String = Uri.parse(getHost() + "/v1/${LineNoticeConfig.getAppId()}/android/help/search").buildUpon()
        .appendQueryParameter("keyword", keyword)
        .appendQueryParameter("language", language)
        .apply {
            country?.let { appendQueryParameter("country", it) }
            limit?.let { appendQueryParameter("limit", it.toString()) }
            from?.let { appendQueryParameter("from", it.toString()) }
            includesBody?.let { appendQueryParameter("includesBody", it.toString()) }
        }
        .build().toString()

    /** The board's web page of the terms document [termsId] (terms of use, privacy policy, ...). */
    @JvmStatic
    fun getBoardWebTermsUrl(termsId: String): String =
        "${NoticeConfig.NOTICE_API_BASE_URL}board/terms/${LineNoticeConfig.getLanguage()}/$termsId"
}
