/*
 * Forwards help searches to a new HelpSearchRepository built on every call, with a callback
 * overload exposed statically for Java callers and a suspend overload that returns a Result.
 */
package jp.quatenex.common.android.notice

import jp.quatenex.common.android.notice.model.HelpSearchResultData
import jp.quatenex.common.android.notice.repository.HelpSearchRepository

public object LineNoticeKt {
    @JvmStatic
    public fun getSearchResultsInHelp(
        keyword: String,
        language: String,
        country: String?,
        limit: Int?,
        from: Int?,
        includesBody: Boolean?,
        callback: LineNoticeCallback<HelpSearchResultData>,
    ) {
        // Arguments pass through unchanged, so a null country, limit, from or includesBody reaches
        // the repository as null.
        HelpSearchRepository().getSearchResultsInHelp(
            keyword = keyword,
            language = language,
            country = country,
            limit = limit,
            from = from,
            includesBody = includesBody,
            callback = callback,
        )
    }

    /**
     * The default language is read from LineNoticeConfig at each call, and the outcome comes back
     * as a Result rather than through a callback.
     */
    public suspend fun getSearchResultsInHelp(
        keyword: String,
        language: String = LineNoticeConfig.getLanguage(),
        country: String? = null,
        limit: Int? = null,
        from: Int? = null,
        includesBody: Boolean? = null,
    ): Result<HelpSearchResultData> = HelpSearchRepository().getSearchResultsInHelp(
        keyword = keyword,
        language = language,
        country = country,
        limit = limit,
        from = from,
        includesBody = includesBody,
    )
}
