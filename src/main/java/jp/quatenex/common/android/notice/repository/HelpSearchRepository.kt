/*
 * Runs a help search by building a search URL from the keyword and options, fetching it through a
 * notice getter that parses the reply into HelpSearchResultData, and handing the outcome to a
 * callback. The suspending overload runs that same blocking call on the IO dispatcher and turns
 * the callback into a Result. Both overloads share one getter and handler per repository instance.
 */
package jp.quatenex.common.android.notice.repository

import jp.quatenex.common.android.notice.LineNoticeCallback
import jp.quatenex.common.android.notice.api.ApiHelper
import jp.quatenex.common.android.notice.api.LineNoticeGetter
import jp.quatenex.common.android.notice.handler.HelpSearchResultDataParser
import jp.quatenex.common.android.notice.handler.NoticeJsonHandler
import jp.quatenex.common.android.notice.model.HelpSearchResultData
import jp.quatenex.common.android.notice.model.NoticeCallbackResult
import jp.quatenex.common.android.notice.model.NoticeException
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class HelpSearchRepository(
    private val noticeGetter: LineNoticeGetter<HelpSearchResultData> = LineNoticeGetter(),
    private val jsonHandlerForGetter: NoticeJsonHandler<HelpSearchResultData> =
        NoticeJsonHandler(HelpSearchResultDataParser()),
) {
    fun getSearchResultsInHelp(
        keyword: String,
        language: String,
        country: String?,
        limit: Int?,
        from: Int?,
        includesBody: Boolean?,
        callback: LineNoticeCallback<HelpSearchResultData>,
    ) {
        // The handler is set again on every call, before getData, so the shared getter parses this
        // reply with the search-result parser.
        noticeGetter.setJsonHandler(jsonHandlerForGetter)
        val data = noticeGetter.getData(
            ApiHelper.getSearchHelpUrl(
                keyword,
                language,
                country,
                limit,
                from,
                includesBody,
            )
        )
        // A successful reply carries its data, and a failed reply carries its error. A null reply
        // becomes an UNKNOWN_ERROR exception with the message "api result null".
        val result = data?.let {
            if (it.isSuccess) {
                NoticeCallbackResult(it.data)
            } else {
                NoticeCallbackResult(it.error)
            }
        } ?: NoticeCallbackResult(
            NoticeException(
                NoticeException.Type.UNKNOWN_ERROR,
                "api result null"
            )
        )

        // The flag is true only when the reply is non-null and isSuccess is true, so a null reply
        // reports false.
        callback.onResult(data?.isSuccess == true, result)
    }

    /** Coroutine-friendly wrapper. */
    suspend fun getSearchResultsInHelp(
        keyword: String,
        language: String,
        country: String?,
        limit: Int?,
        from: Int?,
        includesBody: Boolean?,
    ): Result<HelpSearchResultData> = withContext(Dispatchers.IO) {
        // The callback is called before the blocking call returns, so the continuation is resumed
        // inside this block.
        suspendCancellableCoroutine { cont ->
            getSearchResultsInHelp(
                keyword = keyword,
                language = language,
                country = country,
                limit = limit,
                from = from,
                includesBody = includesBody,
                callback = object : LineNoticeCallback<HelpSearchResultData> {
                    override fun onResult(
                        rst: Boolean,
                        data: NoticeCallbackResult<HelpSearchResultData>,
                    ) {
                        // A true flag resumes with the parsed data. Otherwise the result's error
                        // is used, which also covers the null-reply case.
                        if (rst) cont.resume(Result.success(data.data))
                        else cont.resume(Result.failure(data.error))
                    }
                },
            )
        }
    }
}
